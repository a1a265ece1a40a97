package garmevo.infogeonlib.Activity;

/** The on-demand form (code 0) without branching; see BaseFormActivity. */
public class OnDemandFromActivity extends BaseFormActivity {
}
