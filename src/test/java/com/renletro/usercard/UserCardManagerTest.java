package com.renletro.usercard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.renletro.StandInServiceManager;
import com.renletro.am.Sim4442Card;
import com.renletro.ap.AccessDeniedException;
import com.renletro.ar.MasterControllerClient;
import com.renletro.ar.MasterControllerService;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInServiceManager.class)
public class UserCardManagerTest {

    private static final MasterControllerService master = new MasterControllerService();

    private final Context context = RuntimeEnvironment.getApplication();

    private final List<String> events = new ArrayList<>();

    private final CardListener listener = new CardListener() {
        @Override
        public void onConnected() {
            events.add("connected");
        }

        @Override
        public void onEvent(int i) {
            events.add("event " + i);
        }

        @Override
        public void onQuit() {
            events.add("quit");
        }
    };

    @Before
    public void publishMaster() {
        StandInServiceManager.services.put("masterCtlService", master);
        master.removeCard();
    }

    @After
    public void disconnect() {
        MasterControllerClient.getInstance().disconnect();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anInsertedCardIsReportedToTheListener() throws Exception {
        assertTrue(MasterControllerClient.getInstance().connect(context));
        master.insertCard("USERCARD");
        UserCardManager.getInstance().startListening(listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("connected"), events);
        assertTrue(UserCardManager.getInstance().queryCard("SIM4442") instanceof Sim4442Card);
    }

    @Test
    public void theServiceForcesTheListenerToQuit() throws Exception {
        assertTrue(MasterControllerClient.getInstance().connect(context));
        UserCardManager.getInstance().startListening(listener);
        master.forceQuit();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("quit"), events);
    }

    @Test(expected = AccessDeniedException.class)
    public void aDeniedPackageIsRefused() throws Exception {
        master.deny("com.example.denied");
        MasterControllerClient.getInstance().connectWithPackages(context, new String[]{"com.example.denied"});
    }
}
