// Stand-in for the Baron weather SDK's forecast, alerts and map screens (not served by any registry).
package baron;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows which Baron screen was asked for (extra "screen": forecast, alerts or map) and the ad code
 * it got (extra "adCode").
 */
public class BaronWeatherActivity extends Activity {
    public static final String EXTRA_SCREEN = "screen";
    public static final String EXTRA_AD_CODE = "adCode";

    public static void launch(Context context, String screen, String adCode) {
        Intent intent = new Intent(context, BaronWeatherActivity.class);
        intent.putExtra(EXTRA_SCREEN, screen);
        intent.putExtra(EXTRA_AD_CODE, adCode);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String screen = getIntent().getStringExtra(EXTRA_SCREEN);
        String adCode = getIntent().getStringExtra(EXTRA_AD_CODE);
        TextView textView = new TextView(this);
        textView.setText("Baron weather: " + screen + "\nAd code: " + (adCode != null ? adCode : ""));
        setContentView(textView);
    }
}
