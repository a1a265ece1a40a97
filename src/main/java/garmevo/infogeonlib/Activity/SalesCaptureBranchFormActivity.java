package garmevo.infogeonlib.Activity;

/** The sales capture form (code 1) with branching rules; see BaseFormActivity. */
public class SalesCaptureBranchFormActivity extends BaseFormActivity {
    @Override
    protected boolean isBranchForm() {
        return true;
    }

    @Override
    protected boolean isSalesCapture() {
        return true;
    }
}
