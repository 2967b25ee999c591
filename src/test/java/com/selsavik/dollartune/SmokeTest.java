package com.selsavik.dollartune;

import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.selsavik.dollartune.activity.LoginActivity;
import com.selsavik.dollartune.activity.MainActivity;
import com.selsavik.dollartune.activity.WelcomeScreenActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SmokeTest extends AppTestCase {

    @Test
    public void launcherShowsWelcome() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(WelcomeScreenActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        System.out.println("EXT " + Environment.getExternalStorageDirectory());
    }

    @Test
    public void mainShowsOffers() throws Exception {
        signIn();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> {
            RecyclerView rv = main.findViewById(R.id.rvAdList);
            return rv != null && rv.getAdapter() != null && rv.getAdapter().getItemCount() == 4;
        });
        RecyclerView rv = main.findViewById(R.id.rvAdList);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        System.out.println("rows " + rv.getChildCount());
    }
}
