/*
 * Shows a two-page onboarding carousel with an image, title and description on each page, plus
 * buttons that open LoginActivity or InviteActivityMobileNo. viewListener builds each page on
 * demand from parallel arrays indexed by page position.
 */
package garmevo.infogeonlib.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.R;

import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ViewListener;

import java.util.ArrayList;

public class OnBoardAppInfoActivity extends AppCompatActivity {
    CarouselView carouselView;
    CustomFontTextView getStarted;
    CustomFontTextView invite;
    /**
     * Only the first two images appear because setPageCount(2) limits positions to 0 and 1. titles
     * and description must hold at least as many entries as the page count.
     */
    int[] sampleImages = {R.drawable.ic_stay_informed_rev_new, R.drawable.ic_stay_information_icon,
            R.drawable.ic_manage_accounts_image,R.drawable.ic_get_trained_image};
    String[] titles = {"Stay informed", "Share information"};
    ArrayList<String> description =new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_board_layout);
        carouselView = (CarouselView) findViewById(R.id.carouselView);
        getStarted = (CustomFontTextView) findViewById(R.id.get_login);
        invite = (CustomFontTextView) findViewById(R.id.invite);
        carouselView.setSlideInterval(6000);
        carouselView.setSnap(false);
        // Stops auto-advance, so the 6000 ms interval applies only if the carousel is started
        // again and the user swipes between pages.
        carouselView.stopCarousel();
        carouselView.setStrokeColor(Color.parseColor("#FF777777"));
        // Alpha 00 makes the unselected indicator dots transparent inside, leaving only their gray
        // stroke, while the selected dot is filled gray.
        carouselView.setPageColor(Color.parseColor("#00000000"));
        carouselView.setFillColor(Color.parseColor("#FF777777"));
        // Descriptions are added in page order before the listener and page count are set, so each
        // position finds its entry.
        description.add("Your corporate info in one place, easily searchable.");
        description.add("Fill up forms, submit. It's that easy.");
        carouselView.setViewListener(viewListener);
        carouselView.setPageCount(2);
        getStarted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(OnBoardAppInfoActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        });

        invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(OnBoardAppInfoActivity.this, InviteActivityMobileNo.class);
                startActivity(intent);
            }
        });

    }


    /**
     * Inflates a new page view with no parent for each position and fills it from the three arrays
     * at the same index.
     */
    ViewListener viewListener = new ViewListener() {
        @Override
        public View setViewForPosition(int position) {
            View customView = getLayoutInflater().inflate(R.layout.on_board_app_single_layout, null);
            ImageView imageView = (ImageView) customView.findViewById(R.id.infoImage);
            CustomFontTextView tvNAme = (CustomFontTextView) customView.findViewById(R.id.infoName);
            CustomFontTextView getDesc = (CustomFontTextView) customView.findViewById(R.id.infoDesc);
            imageView.setImageResource(sampleImages[position]);
            tvNAme.setText(titles[position]);
            getDesc.setText(description.get(position));
            return customView;
        }
    };
}
