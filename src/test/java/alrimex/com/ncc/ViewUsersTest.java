/*
 * Exercises the user list screen under Robolectric on a bioscan.csv written before each test:
 * listing, filtering by text, editing through a dialog and deleting after a confirmation. Helpers
 * read the list through its adapter, building each row view fresh, so checks see the adapter's
 * current data rather than what is laid out on screen. The file is then read back to check what
 * was saved, with every field written in quotes. Lines whose id is negative stay in the file but
 * are left out of the list, which is how a deletion shows up.
 */
package alrimex.com.ncc;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ViewUsersTest extends AppTest {
    /**
     * Replaced when a test rewrites the file and reopens the screen.
     */
    private ViewUsers screen;

    @Before
    public void setUp() throws IOException {
        // Gone User has id -2 and never appears in the expected names, so negative ids are hidden
        // from the list.
        write("bioscan.csv", USERS_HEADER,
                "1,Asha,Rao,Pune,900,asha@example.com,Cadet,01/01/2000,Veg,AQID",
                "-2,Gone,User,Agra,902,gone@example.com,Cadet,03/03/2001,Veg,BAUG",
                "3,Ravi,Kumar,Nagpur,901,ravi@example.com,Officer,02/02/1990,Non Veg,BwgJ");
        screen = open(home(), R.id.btnUsers, ViewUsers.class);
    }

    private String names() {
        ListAdapter adapter = ((ListView) screen.findViewById(R.id.lvUsers)).getAdapter();
        StringBuilder names = new StringBuilder();
        // A missing adapter counts as an empty list and gives an empty string.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            names.append(((TextView) row(i).findViewById(R.id.nameSurname)).getText()).append(';');
        }
        return names.toString();
    }

    private View row(int position) {
        ListView list = screen.findViewById(R.id.lvUsers);
        // A null convertView makes the adapter build a new row view, so its texts come from the
        // adapter's current data.
        return list.getAdapter().getView(position, null, list);
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private void filter(String text) throws InterruptedException {
        String before = names();
        ((EditText) screen.findViewById(R.id.edtFilterUser)).setText(text);
        // Filtering can finish after setText returns, so this polls until the names change, idling
        // the main looper every 20 ms for at most 100 rounds (about 2 s); if they never change it
        // just returns and the caller's assertion decides.
        for (int i = 0; i < 100 && names().equals(before); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void listsFiltersEditsAndDeletes() throws Exception {
        assertEquals("Asha Rao;Ravi Kumar;", names());
        assertEquals("Nagpur", ((TextView) row(1).findViewById(R.id.address)).getText().toString());
        // 'rav' matches Ravi though his name starts with a capital R, so the filter ignores case.
        filter("rav");
        assertEquals("Ravi Kumar;", names());
        filter("");
        assertEquals("Asha Rao;Ravi Kumar;", names());

        // Row 1 is Ravi: the -2 line is hidden, so positions count visible users only.
        row(1).findViewById(R.id.editIcon).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        assertEquals("ravi@example.com", ((TextView) edit.findViewById(R.id.email)).getText().toString());
        type(edit, R.id.surname, "Sharma");
        edit.findViewById(R.id.gender).performClick();
        // Item 2 of that list ends up as 'Only Egg' in the ninth column, replacing 'Non Veg'.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        edit.findViewById(R.id.dob).performClick();
        // Month 4 is May, and the field shows 07/05/1991, day first.
        pickDate(1991, 4, 7);
        assertEquals("07/05/1991", ((TextView) edit.findViewById(R.id.dob)).getText().toString());
        edit.findViewById(R.id.btnSaveChanges).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("User Updated Successfully", ShadowToast.getTextOfLatestToast());
        // The rewritten line quotes every field and keeps Ravi's last field, BwgJ, unchanged.
        assertTrue(read("bioscan.csv"), read("bioscan.csv").contains(
                "\"3\",\"Ravi\",\"Sharma\",\"Nagpur\",\"901\",\"ravi@example.com\",\"Officer\",\"07/05/1991\",\"Only Egg\",\"BwgJ\""));
        assertEquals("Asha Rao;Ravi Sharma;", names());

        // Deleting Asha keeps her line in the file with id 1 turned into -1, and the now hidden
        // row drops out of the list.
        row(0).findViewById(R.id.deleteIcon).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("User Deleted Successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(read("bioscan.csv").contains("\"-1\",\"Asha\""));
        assertEquals("Ravi Sharma;", names());
    }

    @Test
    public void emptyFieldSavesNothing() throws IOException {
        String users = read("bioscan.csv");
        row(0).findViewById(R.id.editIcon).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        // A mobile of one space counts as empty: the save is refused with a toast and the file
        // stays byte for byte the same.
        type(edit, R.id.mobile, " ");
        edit.findViewById(R.id.btnSaveChanges).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Please enter Mobile No", ShadowToast.getTextOfLatestToast());
        assertEquals(users, read("bioscan.csv"));
    }

    @Test
    public void unreadableFingerprintKeepsItsUser() throws IOException {
        // Mina's line has no tenth field; she must still be listed.
        write("bioscan.csv", USERS_HEADER,
                "1,Asha,Rao,Pune,900,asha@example.com,Cadet,01/01/2000,Veg,AQID",
                "4,Mina,Das,Agra,903,mina@example.com,Officer,04/04/2002,Veg");
        screen = open(home(), R.id.btnUsers, ViewUsers.class);
        assertEquals("Asha Rao;Mina Das;", names());

        // Deleting Asha rewrites the file, and Mina's short line must survive with its first seven
        // fields intact.
        row(0).findViewById(R.id.deleteIcon).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(read("bioscan.csv"), read("bioscan.csv").contains("\"4\",\"Mina\",\"Das\",\"Agra\",\"903\",\"mina@example.com\",\"Officer\""));

        // Row 0 is now Mina, as Asha's id is negative.
        row(0).findViewById(R.id.editIcon).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        type(edit, R.id.surname, "Roy");
        edit.findViewById(R.id.btnSaveChanges).performClick();
        ShadowLooper.idleMainLooper();
        // Edits to a user without a tenth field are still saved; only the first seven fields are
        // checked here.
        assertTrue(read("bioscan.csv"), read("bioscan.csv").contains("\"4\",\"Mina\",\"Roy\",\"Agra\",\"903\",\"mina@example.com\",\"Officer\""));
        assertEquals("Mina Roy;", names());
    }
}
