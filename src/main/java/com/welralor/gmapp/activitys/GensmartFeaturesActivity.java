/*
 * Shows one of two feature screens from a shared layout, chosen by the featureIdentifier extra.
 * "gensmartMcmf" switches the theme, image and visible panel; any other value keeps the default
 * panel. Buttons open web pages in PDFViewerActivity through a pdfurl extra or show a contact
 * dialog.
 */
package com.welralor.gmapp.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.welralor.gmapp.R;

public class GensmartFeaturesActivity extends AppCompatActivity {

    private ImageView featuresImage;
    private LinearLayout clpLayout;
    private RelativeLayout mcmfLayout;



    public void gensClpDemo(View view) {
        startActivity(new Intent(GensmartFeaturesActivity.this, PDFViewerActivity.class).putExtra("pdfurl","http://www.academy.example/"));
        // Slides the new screen up while this one stays in place.
        overridePendingTransition(R.anim.slide_up,R.anim.stay);
    }


    public void gensMcmfTakeTest(View view){

        startActivity(new Intent(GensmartFeaturesActivity.this, PDFViewerActivity.class).putExtra("pdfurl","http://www.academy.example/careerfinder/"));
        overridePendingTransition(R.anim.slide_up,R.anim.stay);

    }

    public void gensmartContact(View view){

        AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
        dlgAlert.setTitle("Contact Us");
        dlgAlert.setMessage("Call Us at : 5550100000");
        // Empty listener; the button only dismisses the dialog.
        dlgAlert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dlgAlert.create();
        dlgAlert.show();


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String imageIdentifier = intent.getStringExtra("featureIdentifier");

        // setTheme must come before setContentView so the views are inflated with the alternate
        // theme.
        if(imageIdentifier.equals("gensmartMcmf")){
            setTheme(R.style.GensmartMcmfTheme);
        }



        setContentView(R.layout.activity_gensmart_features);

        featuresImage = (ImageView)findViewById(R.id.gensmartFeaturesImg);
        clpLayout = (LinearLayout) findViewById(R.id.gensmartClpLayout);
        mcmfLayout = (RelativeLayout) findViewById(R.id.gensmartMcmfLayout);

        // Same check after inflation: swaps the header image and hides the default panel in favour
        // of the other one.
        if(imageIdentifier.equals("gensmartMcmf")){

            featuresImage.setImageDrawable(getResources().getDrawable(R.drawable.gensmart_mcmf));
            clpLayout.setVisibility(View.GONE);
            mcmfLayout.setVisibility(View.VISIBLE);
        }

    }
}
