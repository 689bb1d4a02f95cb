/*
 * Checks GCM registration. Registering stores the id and the app version and posts them to the
 * backend once. The registration service returns only after the id is stored. Replacing the app
 * package starts that service again. The backend records each registration it receives as a line
 * in registrations.txt.
 */
package net.pridatec.yiscmobile.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import net.pridatec.aql.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class GcmRegistrationTest {
    @Rule
    public Backend backend = new Backend();
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void registersOnceAndSendsTheIdToTheBackend() throws Exception {
        // AsyncTask runs in place, so the backend already has the registration when registerGcm
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        GcmPreference preference = new GcmPreference(context);

        new GcmRegistrator(context).registerGcm();
        String regId = preference.getStoredGcmRegId();
        assertTrue(regId.startsWith("YOUR_GCM_SENDER_ID:"));
        assertEquals(1, preference.getStoredAppVersion());
        File registrations = new File(backend.getRoot(), "registrations.txt");
        // The id is URL-encoded in the body, so ':' appears as %3A.
        assertEquals(List.of("reg_id=" + regId.replace(":", "%3A") + "&old_reg_id=&app_version=1"),
                Files.readAllLines(registrations.toPath()));

        // A second call, with an id already stored for the same app version, sends nothing new.
        new GcmRegistrator(context).registerGcm();
        assertEquals(1, Files.readAllLines(registrations.toPath()).size());
    }

    @Test
    public void registrationServiceReturnsOnlyOnceTheIdIsStored() throws Exception {
        GcmRegisterIntentService service = Robolectric.setupService(GcmRegisterIntentService.class);
        // onHandleIntent runs on its own thread, as an IntentService worker would, and join makes
        // sure any waiting inside it has finished before the check.
        Thread worker = new Thread(() -> service.onHandleIntent(new Intent()));
        worker.start();
        worker.join();

        assertTrue(new GcmPreference(context).getStoredGcmRegId().startsWith("YOUR_GCM_SENDER_ID:"));
    }

    @Test
    public void packageReplaceStartsTheRegistrationService() {
        // Robolectric records the started service instead of running it.
        context.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(GcmRegisterIntentService.class.getName(),
                shadowOf(context).getNextStartedService().getComponent().getClassName());
    }
}
