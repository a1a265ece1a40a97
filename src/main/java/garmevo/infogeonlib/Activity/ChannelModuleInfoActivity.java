/*
 * Builds a read-only info page for a channel, a module or a document, chosen by the "type" extra,
 * with the id in "chid". All data comes from the local database handler. The name, description and
 * a block of "Label: value" lines are gathered into locals, then written to the views in one pass
 * at the end. addLine drops any empty value, so rows with missing data show fewer lines rather
 * than blank labels. The header image is loaded only for channels and modules.
 */
package garmevo.infogeonlib.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.ImageDownload.ImageLoader;
import garmevo.infogeonlib.POJO.ContentListDataBean;
import garmevo.infogeonlib.POJO.ModuleDocumentsDataBean;
import garmevo.infogeonlib.POJO.ModulesDataBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.InfogeonUtil;

import java.util.ArrayList;

/**
 * Read-only info page. Extra "chid" holds a channel id (type 0), a module mid (type 1) or a document mdid (type 2).
 */
public class ChannelModuleInfoActivity extends AppCompatActivity {

    /**
     * Created in onCreate and used only during that call.
     */
    InfogeonDatabaseHandler infogeonDatabaseHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_module_info);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        infogeonDatabaseHandler = new InfogeonDatabaseHandler(this);
        String chid = getIntent().getStringExtra("chid");
        // The type defaults to 0, so a caller that omits it gets the channel view; any value other
        // than 0 or 1 takes the document branch.
        int type = getIntent().getIntExtra("type", 0);

        ImageView infoImage = (ImageView) findViewById(R.id.info_image);
        TextView infoName = (TextView) findViewById(R.id.info_name);
        TextView infoDesc = (TextView) findViewById(R.id.info_desc);
        TextView infoDetails = (TextView) findViewById(R.id.info_details);

        // These start empty, so when no row matches, the texts stay blank instead of null. Tags
        // stay empty for documents, which drops the "Tags" line there.
        String name = "", desc = "", image = "", tags = "";
        StringBuilder details = new StringBuilder();

        if (type == 0) {
            getSupportActionBar().setTitle(R.string.learning_channel_info);
            ArrayList<ContentListDataBean> channels = infogeonDatabaseHandler.getAllChannelList(chid, "");
            // With no matching channel every field stays empty and the details block ends up
            // empty.
            if (channels.size() > 0) {
                ContentListDataBean channel = channels.get(0);
                name = channel.getChannel_name();
                desc = channel.getChannel_desc();
                image = channel.getChannel_image();
                tags = channel.getChannel_tags();
                // The count map is keyed by channel id; a channel missing from it shows "0".
                String modules = infogeonDatabaseHandler.getChannelsModulesCount().get(chid);
                addLine(details, "Modules", modules == null ? "0" : modules);
                addLine(details, "Completed modules", String.valueOf(infogeonDatabaseHandler.getChannelCompletedModulesCount(chid)));
            }
        } else if (type == 1) {
            getSupportActionBar().setTitle(R.string.learning_module_info);
            ArrayList<ModulesDataBean> modules = infogeonDatabaseHandler.getAllModulesListByMid(chid);
            if (modules.size() > 0) {
                ModulesDataBean module = modules.get(0);
                name = module.getModule_name();
                desc = module.getModule_desc();
                image = module.getModule_image();
                tags = module.getModule_tags();
                String docs = infogeonDatabaseHandler.getModulesDocumentsCount().get(chid);
                // Both counts come from maps keyed by mid and may be absent, hence the null
                // checks; viewed 3 with docs "5" gives "Documents viewed: 3 of 5".
                Integer viewed = infogeonDatabaseHandler.getModulesDocumentsViewedCount().get(chid);
                addLine(details, "Channel", module.getChannelName());
                addLine(details, "Created on", InfogeonUtil.getDate(module.getCreated_date()));
                addLine(details, "Documents viewed", (viewed == null ? 0 : viewed) + " of " + (docs == null ? "0" : docs));
                // A stored "0" is treated as no end date, so the line is left out.
                if (!"0".equals(module.getModule_enddate())) {
                    addLine(details, "Complete by", InfogeonUtil.getDate(module.getModule_enddate()));
                }
                // Likewise "0" means not completed, and no completion line is shown.
                if (!"0".equals(module.getCompleted_date())) {
                    addLine(details, "Completed on", InfogeonUtil.getDate(module.getCompleted_date()));
                }
            }
        } else {
            getSupportActionBar().setTitle(R.string.learning_document_info);
            // Documents carry no image here, so the view is hidden and the loading step below is
            // skipped for type 2.
            infoImage.setVisibility(View.GONE);
            ArrayList<String> mids = new ArrayList<>();
            // Gathers the mids returned for an empty channel filter, then scans their documents
            // for the one whose mdid equals chid; the first match wins.
            for (ModulesDataBean module : infogeonDatabaseHandler.getAllModulesListByChid("")) {
                mids.add(module.getMid());
            }
            for (ModuleDocumentsDataBean doc : infogeonDatabaseHandler.getAllModulesDocumentsList(mids)) {
                if (doc.getMdid().equals(chid)) {
                    name = doc.getDoc_name();
                    desc = doc.getDoc_desc();
                    addLine(details, "Type", doc.getDoc_type());
                    // The pattern accepts only a positive integer without a leading zero, so "0",
                    // "", "05" or text skip the line; "90" is passed on as 90L.
                    if (doc.getMin_doc_time() != null && doc.getMin_doc_time().matches("[1-9][0-9]*")) {
                        addLine(details, "Minimum viewing time", InfogeonUtil.getDocumentViewingTime(Long.parseLong(doc.getMin_doc_time())));
                    }
                    addLine(details, "Completed", doc.getDoc_completed() == 1 ? "Yes" : "No");
                    break;
                }
            }
        }
        // Added after the type-specific lines so tags always come last.
        addLine(details, "Tags", tags);

        infoName.setText(name);
        infoDesc.setText(desc);
        // trim removes the newline left by the last appended line.
        infoDetails.setText(details.toString().trim());
        if (type != 2) {
            // A null or empty image path falls back to the bundled default picture.
            if (image != null && !image.equals("")) {
                new ImageLoader(this, true).DisplayContentTopImage(image, infoImage, 200, null);
            } else {
                infoImage.setImageResource(R.drawable.channels_default_image);
            }
        }
    }

    /**
     * Appends "label: value" and a newline only for a non-null, non-empty value; ("Modules", "4")
     * adds "Modules: 4".
     */
    private static void addLine(StringBuilder details, String label, String value) {
        if (value != null && !value.isEmpty()) {
            details.append(label).append(": ").append(value).append("\n");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow acts like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
