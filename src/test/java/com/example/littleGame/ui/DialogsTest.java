/*
 * Shows three dialogs on a bare Robolectric activity and checks their wiring. BMatrixDialog lists
 * DataManager's games and starts a game when one is tapped. FamilyDialog routes its two buttons to
 * the listeners it was given. OptionsDialog asks for the shortcut permission only after the user
 * agreement has been saved.
 */
package com.example.littleGame.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.calsanex.txmxyy.R;
import com.example.littleGame.BaseActivity;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.GameInfo;
import com.example.littleGame.model.PersistenceData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    @Test
    public void theMatrixShowsDataManagersGamesAndATapRunsTheGame() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The dialog is shown only after these files are in place: a page written under
        // games/animal_song and a saved version "3" that matches the version carried by the
        // GameInfo.
        DataManager.getInstance().setGameList(Arrays.asList(new GameInfo("animal_song", "Animal Song", "", "", "3")));
        File page = new File(activity.getFilesDir(), "games/animal_song/test.html");
        page.getParentFile().mkdirs();
        Files.write(page.toPath(), "landscape".getBytes());
        PersistenceData.getInstance().setGameVersion("animal_song", "3");
        BMatrixDialog dialog = new BMatrixDialog(activity);
        dialog.show();
        GridView grid = dialog.findViewById(R.id.juzhen_grid);
        assertEquals(1, grid.getAdapter().getCount());
        // A null convertView makes the adapter build a fresh item view for position 0.
        View item = grid.getAdapter().getView(0, null, grid);
        assertEquals("Animal Song", ((TextView) item.findViewById(R.id.text1)).getText().toString());
        // The tap goes to the item's icon view. Idling the main looper lets any posted work run
        // before the started intent is read.
        item.findViewById(R.id.itme_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("animal_song", intent.getStringExtra("gameid"));
        // One tap is expected both to start the game with its gameid extra and to close the
        // dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void familyDialogsYesAndNoReachTheirListeners() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> taps = new ArrayList<>();
        FamilyDialog dialog = new FamilyDialog(activity);
        dialog.setMessage("继续吗？");
        // Each listener records its own tag, so the list order shows which button fired and that
        // each fired exactly once.
        dialog.setYesOnClickListener("是", () -> taps.add("yes"));
        dialog.setNoOnClickListener("否", () -> taps.add("no"));
        dialog.show();
        assertEquals("继续吗？", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.findViewById(R.id.yes).performClick();
        dialog.findViewById(R.id.no).performClick();
        assertEquals(Arrays.asList("yes", "no"), taps);
    }

    @Test
    public void optionsDialogAsksForTheShortcutPermissionOnlyAfterAgreement() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        new OptionsDialog(activity).show();
        // Before the agreement is saved, showing the dialog must request no permission at all.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        // Once saveUserAgreementStaus has run, a second dialog must request INSTALL_SHORTCUT as
        // its first permission.
        PersistenceData.getInstance().saveUserAgreementStaus();
        new OptionsDialog(activity).show();
        assertEquals("com.android.launcher.permission.INSTALL_SHORTCUT",
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }
}
