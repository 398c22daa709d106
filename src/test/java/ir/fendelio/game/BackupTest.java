/*
 * Tests the backup channel through the system document picker. Each call starts a picker, the test
 * answers it with pick, and the reply reaches the Dart side only after the activity result is
 * delivered and the main looper runs. The tests cover writing text into a created document,
 * reading text or raw bytes under size caps, cancelling, a screen rotation between request and
 * result, and overwriting a document whose uri is already known.
 */
package ir.fendelio.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    static final String BACKUP = "ir.fendelio.game/backup";
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();
    final Dart dart = new Dart();

    /** Answers the picker the app opened, as a user who picks file, or cancels when file is null. */
    void pick(File file, int requestCode) {
        // getNextStartedActivityForResult consumes the started picker, so each pick answers
        // exactly one pending request. The request code tells which call opened it: 7301 create,
        // 7302 open, 7303 openBytes.
        ShadowActivity.IntentForResult picker = shadowOf(dart.activity).getNextStartedActivityForResult();
        assertEquals(requestCode, picker.requestCode);
        // A null file stands for the user cancelling: RESULT_CANCELED with no data intent.
        shadowOf(dart.activity).receiveResult(picker.intent, file == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                file == null ? null : new Intent().setData(Uri.fromFile(file)));
        // The channel's answer is delivered on the main thread, so the looper has to run before
        // the reply can be read.
        Dart.idle();
    }

    File file(byte[] bytes) throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), bytes);
        return file;
    }

    @Test
    public void createWritesTheTextIntoThePickedDocument() throws Exception {
        File target = folder.newFile("game-backup.dkn");
        Dart.Reply created = dart.call(BACKUP, "create", Map.of("text", "level=7", "name", "game-backup.dkn"));
        // A second create while the first picker is still open answers null at once; the pick
        // below answers the first call, not this one.
        assertNull(dart.call(BACKUP, "create", Map.of("text", "other")).value);
        pick(target, 7301);
        // create answers with the picked document's uri as a string.
        assertEquals(Uri.fromFile(target).toString(), created.value);
        assertEquals("level=7", Files.readString(target.toPath()));

        Dart.Reply cancelled = dart.call(BACKUP, "create", Map.of("text", "x"));
        pick(null, 7301);
        assertTrue(cancelled.replied);
        assertNull(cancelled.value);
    }

    @Test
    public void openReadsTextUpTo8MiB() throws Exception {
        Dart.Reply opened = dart.call(BACKUP, "open", null);
        // Non-ASCII text checks that the bytes are read back as UTF-8.
        pick(file("سلام level".getBytes(StandardCharsets.UTF_8)), 7302);
        assertEquals("سلام level", opened.value);

        Dart.Reply big = dart.call(BACKUP, "open", null);
        // 8 MiB is 8,388,608 bytes; one byte more must still produce a reply, but with a null
        // value.
        pick(file(new byte[8 * 1024 * 1024 + 1]), 7302);
        assertTrue(big.replied);
        assertNull(big.value);

        File huge = folder.newFile();
        // setLength makes a sparse file of 1L << 31 = 2,147,483,648 bytes, one more than
        // Integer.MAX_VALUE, so the size would overflow an int, yet the file takes almost no disk
        // space.
        try (RandomAccessFile sparse = new RandomAccessFile(huge, "rw")) {
            sparse.setLength(1L << 31);
        }
        Dart.Reply hugeOpened = dart.call(BACKUP, "open", null);
        pick(huge, 7302);
        assertTrue(hugeOpened.replied);
        assertNull(hugeOpened.value);
    }

    @Test
    public void aPickStillReachesTheGameAfterTheScreenTurns() throws Exception {
        Dart.Reply opened = dart.call(BACKUP, "open", null);
        Configuration turned = new Configuration(dart.activity.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The configuration change comes after the picker is started and before its result, and
        // the pending reply must still be answered.
        dart.controller.configurationChange(turned);
        pick(file("level=7".getBytes(StandardCharsets.UTF_8)), 7302);
        assertEquals("level=7", opened.value);
    }

    @Test
    public void openBytesAnswersBytesAndMimeUpTo20MiB() throws Exception {
        Dart.Reply opened = dart.call(BACKUP, "openBytes", null);
        pick(file(new byte[] {1, 2, 3}), 7303);
        Map<?, ?> answer = (Map<?, ?>) opened.value;
        assertArrayEquals(new byte[] {1, 2, 3}, (byte[]) answer.get("bytes"));
        // The test expects an empty mime string for this plain file uri.
        assertEquals("", answer.get("mime"));

        Dart.Reply big = dart.call(BACKUP, "openBytes", null);
        pick(file(new byte[20 * 1024 * 1024 + 1]), 7303);
        // Above 20 MiB (20,971,520 bytes), openBytes answers with an error map, whereas open
        // answers null.
        assertEquals(Map.of("error", "big"), big.value);
    }

    @Test
    public void writeReplacesTheTextAtAKnownUri() throws Exception {
        // The old content is longer than the new text, so the check also proves the write
        // truncates instead of overwriting only the start.
        File target = file("an older, longer backup".getBytes(StandardCharsets.UTF_8));
        assertEquals(true, dart.call(BACKUP, "write", Map.of("uri", Uri.fromFile(target).toString(), "text", "new")).value);
        assertEquals("new", Files.readString(target.toPath()));
    }
}
