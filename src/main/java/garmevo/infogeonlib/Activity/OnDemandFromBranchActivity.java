package garmevo.infogeonlib.Activity;

/** The on-demand form (code 0) whose rules contain "branching"; see BaseFormActivity. */
public class OnDemandFromBranchActivity extends BaseFormActivity {
    @Override
    protected boolean isBranchForm() {
        return true;
    }
}
