/*
 * Checks DispatchingCallback kind 0 as a content-commit target and as a key-event reply. commit
 * wraps a lambda editor that records each payload and returns null when it takes it all or the
 * payload back when it does not; commitContent returns true only in the first case. Permission
 * failures stop the commit before the editor is reached.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ClipDescription;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContentInfo;
import android.view.inputmethod.InputContentInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Keyboard content commits and key event replies. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {
    private final Uri content = Uri.parse("content://images/1");
    private final Uri link = Uri.parse("https://images.test/1");
    private final InputContentInfo info = new InputContentInfo(content, new ClipDescription("image", new String[]{"image/png"}), link);
    /**
     * Every payload the editor saw, in order, shared by all commits in one test.
     */
    private final List<Object> received = new ArrayList<>();

    private boolean commit(InputContentSource source, int flags, Bundle bundle, boolean takesAll) {
        InputConnectionTarget editor = payload -> {
            received.add(payload);
            return takesAll ? null : payload;
        };
        return new DispatchingCallback(editor, 0).commitContent(new InputContentHolder(source), flags, bundle);
    }

    @Test
    public void committedContentReachesTheEditor() {
        Bundle bundle = new Bundle();
        bundle.putString("from", "keyboard");
        // Flag 1 with an extra bundle entry, and the editor takes everything, so the commit
        // reports true.
        assertTrue(commit(new InputContentSource(info), 1, bundle, true));
        ContentInfo payload = (ContentInfo) received.get(0);
        // The payload has source 2, the content URI as its first clip item, and the link URI.
        assertEquals(Arrays.asList(2, content, link), Arrays.asList(payload.getSource(), payload.getClip().getItemAt(0).getUri(), payload.getLinkUri()));
        // The extras carry the original InputContentInfo under the androidx key plus the caller's
        // entries, while the caller's bundle itself keeps its single entry.
        assertSame(info, payload.getExtras().getParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO"));
        assertEquals("keyboard", payload.getExtras().getString("from"));
        assertEquals(1, bundle.size());
        // With flag 0 and no bundle the editor hands the payload back, so the commit reports
        // false.
        assertFalse(commit(new InputContentSource(info), 0, null, false));
        InputContentSource refused = new InputContentSource(info) {
            @Override
            public void requestPermission() {
                throw new SecurityException("revoked");
            }
        };
        // With flag 1 the source's permission request runs first; when it throws SecurityException
        // the commit reports false and no payload is sent, so received stays at 2.
        assertFalse(commit(refused, 1, null, true));
        assertEquals(2, received.size());
    }

    @Test
    public void keyRepliesAnswerTheResponderOnce() throws Exception {
        List<Boolean> answers = new ArrayList<>();
        // An inner kind-0 callback wraps the ChannelResponder; the outer one turns each JSON reply
        // into a boolean answer.
        DispatchingCallback reply = new DispatchingCallback(new DispatchingCallback((ChannelResponder) answers::add, 0), 0);
        reply.onKeyEventHandled(new JSONObject("{\"handled\":true}"));
        reply.onKeyEventHandled(null);
        reply.onKeyEventHandled(new JSONObject("{}"));
        reply.onKeyEventHandled(new JSONObject("{\"handled\":3}"));
        // Only a boolean true under handled answers true; null, a missing key or a non-boolean
        // value answer false, one answer per reply.
        assertEquals(Arrays.asList(true, false, false, false), answers);
    }
}
