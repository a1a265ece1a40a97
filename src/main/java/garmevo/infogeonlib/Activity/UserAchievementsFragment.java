/*
 * Lists the user's certificates in a three-column grid and keeps only those whose module is in the
 * locally stored list of passed modules. The data is the cached leaderboard JSON for
 * ProfileActivityTab.gid, read from the database half a second after the view is created, and
 * again when the fragment becomes visible while its list is empty. parseJSON rebuilds parentList,
 * switches between the grid and the empty-state text, and installs a new adapter. The adapter
 * binds and counts from parentList, and tapping a cell opens CertificateViewPageActivity for that
 * module when the device is online.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.ModulesDataBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.Util.JSONUtil;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserAchievementsFragment extends Fragment {

    InfogeonDatabaseHandler infogeonDatabaseHandler;
    RecyclerView recyclerview;
    CertificateListAdapter adapter;
    ArrayList<AchievementsBean> parentList = new ArrayList<>();
    CustomFontTextView noCertificateTv;
    ArrayList<ModulesDataBean> passedModules = new ArrayList<>();

    /**
     * Bound to the looper of the thread that creates the fragment, so the posted loads run there
     * and can update views.
     */
    Handler refresh = new Handler(Looper.myLooper());

    public UserAchievementsFragment() {
        // Required empty public constructor
    }


    public static  Fragment newInstance() {
        Fragment fragment = new UserAchievementsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_achievements, container, false);

        recyclerview = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        noCertificateTv = (CustomFontTextView) rootView.findViewById(R.id.noCertificateTv);

        infogeonDatabaseHandler = new InfogeonDatabaseHandler(getActivity());

        // The first load is posted 500 ms after the view is inflated, with the database handler
        // already created.
        refresh.postDelayed(new Runnable() {
            public void run() {

                String  data = infogeonDatabaseHandler.getLeaderboardData(ProfileActivityTab.gid);     //fetch data from db
                parseJSON(data);
            }
        },(500));

        return  rootView;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if(isVisibleToUser) {

            // The load runs again only when nothing has been loaded yet, so switching back to a
            // filled tab does not read the database again.
            if(parentList!=null && parentList.size()==0) {

                refresh.postDelayed(new Runnable() {
                    public void run() {

                        String data = infogeonDatabaseHandler.getLeaderboardData(ProfileActivityTab.gid);     //fetch data from db
                        parseJSON(data);
                    }
                }, (100));
            }
        }
    }

    public void parseJSON(String response){


        try {

            // Cleared first, so each call replaces the list instead of appending to it.
            parentList.clear();
            // A missing or malformed "certificates" array ends up in the catch block, which shows
            // the empty state.
            String  certificateJd      = JSONUtil.parseJSONResponse(response, "certificates");
            JSONArray resultArray     = new JSONArray(certificateJd);
            passedModules   = infogeonDatabaseHandler.getAllPassedModulesList();
            for(int i=0;i<resultArray.length();i++){

                JSONObject object = (JSONObject) resultArray.get(i);
                AchievementsBean bean = new AchievementsBean();

                // Casting to String throws when url or mid is not a string, and the catch block
                // then empties the whole list, not just that entry.
                String url = (String)object.get("url");
                String mid = (String)object.get("mid");

                bean.setUrl(url);
                bean.setMid(mid);
                boolean isBreak = false;
                // Linear search for the certificate's mid; the first match gives the module name.
                // For example, a certificate for mid "7" with no passed module "7" is dropped.
                for(int k=0;k<passedModules.size();k++){

                    if(passedModules.get(k).getMid().equals(mid)){

                        bean.setModuleName(passedModules.get(k).getModule_name());
                        isBreak = true;
                        break;
                    }
                }

                if(isBreak){
                    parentList.add(bean);
                }

            }

            // The empty-state text and the grid are always shown one at a time.
            if(parentList.size() == 0){
                noCertificateTv.setVisibility(View.VISIBLE);
                recyclerview.setVisibility(View.GONE);
            }else {
                noCertificateTv.setVisibility(View.GONE);
                recyclerview.setVisibility(View.VISIBLE);
            }
            // A new adapter and grid manager are created on every parse, so the grid shows the
            // current parentList.
            adapter = new CertificateListAdapter(getActivity(), R.layout.certificate_cell_layout,parentList);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(),3);
            recyclerview.setLayoutManager(gridLayoutManager);
            recyclerview.setAdapter(adapter);


        }catch(Exception e){
            e.printStackTrace();
            // On failure the list is emptied and the empty-state text is shown; the null checks
            // cover the case where the views have not been bound.
            parentList.clear();
            if(adapter != null){
                adapter.notifyDataSetChanged();
            }
            if(noCertificateTv != null && recyclerview != null){
                noCertificateTv.setVisibility(View.VISIBLE);
                recyclerview.setVisibility(View.GONE);
            }
        }
    }
    /**
     * RecyclerAdapter for showing certificates.
     */
    public class CertificateListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ArrayList<AchievementsBean> items = new ArrayList<>();
        Context context;
        int resourceId;

        public CertificateListAdapter(Context context, int resourceId, ArrayList<AchievementsBean> objects) {

            items.addAll(objects);
            this.context = context;
            this.resourceId = resourceId;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.certificate_cell_layout, null);
            return new ListHeaderViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            ListHeaderViewHolder modeHeaderViewHolder = (ListHeaderViewHolder) holder;

            // Binding reads the fragment's parentList by position, not the adapter's items copy.
            Glide.with(getActivity()).load(parentList.get(position).getUrl()).into(modeHeaderViewHolder.certificateImage);

            modeHeaderViewHolder.moduleName.setText(parentList.get(position).getModuleName());
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The cell height follows the screen width; for example, 1080 px gives a cell width of
            // 360 and an image height of (int)(360 / 1.77777778) = 202.
            int cellWidth = dm.widthPixels /3;
            int cellHeight = (int)(cellWidth/1.77777778);
            modeHeaderViewHolder.certificateImage.getLayoutParams().height = cellHeight ;
        }

        @Override
        public int getItemCount() {
            // The count also comes from parentList, so it matches what onBindViewHolder reads.
            return parentList.size();
        }

        private class ListHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private ImageView certificateImage;
            private CustomFontTextView moduleName;

            public ListHeaderViewHolder(View itemView) {
                super(itemView);

                certificateImage = (ImageView) itemView.findViewById(R.id.certificateImage);
                moduleName = (CustomFontTextView) itemView.findViewById(R.id.moduleName);

                // The whole cell responds to taps, not just the image.
                itemView.setOnClickListener(this);

            }

            @Override
            public void onClick(View v) {

                // The certificate page is opened only when InfogeonUtil.isOnline reports a
                // connection; otherwise a toast is shown.
                if (InfogeonUtil.isOnline(getActivity())){

                    Intent intent = new Intent(getActivity(),CertificateViewPageActivity.class);
                    // getPosition() gives this holder's position in the list, which picks the
                    // certificate's mid from parentList.
                    intent.putExtra("mid", parentList.get(getPosition()).getMid());

                    // Shared-element transition from the tapped image, using the name "profile".
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),certificateImage,
                            "profile");

                    startActivity(intent, options.toBundle());
                }
                else{

                    InfogeonUtil.showCustomToast(getActivity(), "Please turn on your Wi-Fi or Mobile Data for continue.", "No internet");

                }
            }
        }
    }

    /**
     * Inner class holding one certificate: its image URL and module id from the JSON, and the
     * module name filled in from the matching passed module.
     */
    public  class AchievementsBean{

        String url;
        String mid;
        String  moduleName;

        public String getModuleName() {
            return moduleName;
        }

        public void setModuleName(String moduleName) {
            this.moduleName = moduleName;
        }

        public String getMid() {
            return mid;
        }

        public void setMid(String mid) {
            this.mid = mid;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
