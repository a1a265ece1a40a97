/*
 * Binds each form's title and details into a row and, on tap, decides whether to open the form
 * directly or through a dialog. The click handler reads the form's submission setting from the
 * database handler. Only a value of 1 leads to a count of today's submissions, taken between the
 * morning start time and the last moment of today's date, and that count picks the dialog.
 * openForm then chooses one of four form screens from the form's code and rules, and sends the
 * form's fields as intent extras, parsing several numeric strings on the way.
 */
package garmevo.infogeonlib.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.ReportListBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.InfogeonUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Home's recent forms; a tap opens the form screen its code and rules choose. A form that may be
 * submitted once a day shows a notice when it was submitted today, else asks first, as the to-do
 * list does.
 */
public class FormsAdapter extends RecyclerView.Adapter<FormsAdapter.ViewHolder> {
    /**
     * Held by reference; getItemCount and onBindViewHolder read it directly, so the caller's list
     * is the data.
     */
    private final List<ReportListBean> forms;
    private final Context context;
    /**
     * Created once per adapter and shared by every row's click handler.
     */
    InfogeonDatabaseHandler infogeonDatabaseHandler;

    public FormsAdapter(List<ReportListBean> forms, Context context) {
        this.forms = forms;
        this.context = context;
        infogeonDatabaseHandler = new InfogeonDatabaseHandler(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.forms_adapter_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final so the click listener can capture it; the listener is set again on every bind, so
        // a recycled row opens the form it currently shows.
        final ReportListBean form = forms.get(position);
        holder.title.setText(form.getTitle());
        holder.details.setText(form.getDetails());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any value other than 1, for example 0, opens the form at once with no dialog.
                if (infogeonDatabaseHandler.getPointsandSubmissionValue(form.getNid(), true) != 1) {
                    openForm(form);
                    return;
                }
                // Formatted in the default locale and time zone, because getLastUnixTimeFromDate
                // takes the date in dd-MM-yyyy form.
                String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
                // Counts this form's submissions between the morning start and the end of today;
                // the first and last arguments are passed as fixed values.
                int submitted = infogeonDatabaseHandler.getSubmittedReportSubmittedTimeByDatesCount("0",
                        String.valueOf(form.getNid()), String.valueOf(InfogeonUtil.getMorningStartUnixTime()),
                        String.valueOf(InfogeonUtil.getLastUnixTimeFromDate(today)), 0);
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // A count above zero picks the notice layout; zero picks the layout that asks
                // before opening. Both layouts must contain cancelTv.
                dialog.setContentView(submitted > 0 ? R.layout.form_submission_dialog : R.layout.form_alert_dialog);
                // Clears the dialog's default window frame so only the layout's own background
                // shows.
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.show();
                dialog.findViewById(R.id.cancelTv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // The open action is wired only when nothing was submitted today, so the notice
                // layout offers no way into the form.
                if (submitted == 0) {
                    dialog.findViewById(R.id.selectTv).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog is dismissed before the form screen starts so it is not
                            // left on top of the calling screen.
                            dialog.dismiss();
                            openForm(form);
                        }
                    });
                }
            }
        });
    }

    private void openForm(ReportListBean form) {
        Class<?> screen;
        // Code "0" opens an on-demand screen, using the branching variant when the rules text
        // contains "branching". Code "1" with branching opens the sales branch screen, and
        // everything else goes to SalesCaptureFormActivity. For example, code "1" without
        // branching, or code "2" with branching, both open SalesCaptureFormActivity.
        if (form.getCode().equals("0")) {
            screen = form.getRules().contains("branching") ? OnDemandFromBranchActivity.class : OnDemandFromActivity.class;
        } else if (form.getCode().equals("1") && form.getRules().contains("branching")) {
            screen = SalesCaptureBranchFormActivity.class;
        } else {
            screen = SalesCaptureFormActivity.class;
        }
        // The parse calls below throw NumberFormatException on non-numeric text. That is caught
        // here, so the screen is not started and a toast is shown instead.
        try {
            Intent i = new Intent(context, screen);
            i.putExtra("nid", String.valueOf(form.getNid()));
            i.putExtra("rid", String.valueOf(form.getRid()));
            i.putExtra("rdid", String.valueOf(form.getRdid()));
            i.putExtra("title", String.valueOf(form.getTitle()));
            i.putExtra("gps", String.valueOf(form.getGps()));
            // The due date is the current time at the moment of the tap.
            i.putExtra("duedate", InfogeonUtil.getUnixTime());
            // cust_guid, occurrence_type and account_name are fixed values for every form opened
            // from this list.
            i.putExtra("cust_guid", "0");
            // Code is compared as a string above but sent as an int.
            i.putExtra("code", Integer.parseInt(form.getCode()));
            i.putExtra("volume", Float.parseFloat(form.getVolume()));
            i.putExtra("revenue", Integer.parseInt(form.getRevenue()));
            i.putExtra("comment", Integer.parseInt(form.getComment()));
            i.putExtra("discount", Float.parseFloat(form.getDiscount()));
            i.putExtra("occurrence_type", 1);
            i.putExtra("account_name", "");
            i.putExtra("barcode", Integer.parseInt(form.getBarcode()));
            i.putExtra("gps_mandatory", form.getGpsMandatory());
            i.putExtra("revenue_mandatory", form.getRevenueMandatory());
            i.putExtra("discount_mandatory", form.getDiscountMandatory());
            i.putExtra("comment_mandatory", form.getCommentMandatory());
            context.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
            InfogeonUtil.showToast(context, "Unable to open this form");
        }
    }

    @Override
    public int getItemCount() {
        return forms.size();
    }

    /**
     * Finds the two text views once per inflated row so binding does not search the view tree
     * again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title, details;

        ViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.form_title);
            details = (TextView) view.findViewById(R.id.form_details);
        }
    }
}
