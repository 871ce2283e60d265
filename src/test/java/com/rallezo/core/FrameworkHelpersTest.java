/*
 * Checks three helpers against values the test computes for itself. Crypto's MD5 and login tokens
 * are compared with the JDK's MessageDigest and java.util.Base64. ProgressAdapterDecorator's
 * footer row is followed through a load, its end and an observer count.
 * AnimationCollectionFactory's cached collections are checked last. Robolectric supplies the
 * Application and the views the adapter test needs.
 */
package com.rallezo.core;

import android.app.Application;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rallezo.core.adapters.ProgressAdapterDecorator;
import com.rallezo.tool.core.Crypto;
import com.rallezo.tool.fragments.collections.AlphaAnimationCollection;
import com.rallezo.tool.fragments.collections.AnimationCollectionFactory;
import com.rallezo.tool.fragments.collections.SlideAnimationCollection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.security.MessageDigest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Job 19: the framework helpers the jobs rest on (Crypto, the pagination footer decorator, the
 * animation collections of CompositeFragmentManager).
 */
@RunWith(RobolectricTestRunner.class)
public class FrameworkHelpersTest {

    @Test
    public void cryptoDigestsAndOneLineTokens() throws Exception {
        // md5 keeps leading zero bytes: the digest of "" starts d41d8c d98f00 b204.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Crypto.md5(""));
        // Non-ASCII letters are escaped (encodeToAscii); a long token stays on one line.
        String login = "a.very.long.login.name.that.wraps@example.com";
        // The expected side doubles the backslash, so it holds the six characters of the escape as
        // text, while the password passed in holds the real letter. java.util.Base64's basic
        // encoder adds no line breaks, so a token that is wrapped or ends with a newline fails the
        // match.
        assertEquals(base64(login + ":p\\u00e4ss"), Crypto.makeToken(login, "p\u00e4ss"));
        // Rebuilds the SHA-512 hex digest: BigInteger(1, ...) reads the 64 bytes as a positive
        // number, and %0128x pads it to two digits per byte, so a digest starting with a zero byte
        // keeps its leading zeros.
        String sha512 = String.format("%0128x", new BigInteger(1, MessageDigest.getInstance("SHA-512").digest("secret".getBytes("UTF-8"))));
        assertEquals(base64("42:" + sha512), Crypto.makeTokenAuth("42", "secret"));
    }

    @Test
    public void progressDecoratorAddsOneFooterRowWhileLoadingAndAfterTheEnd() {
        Application app = RuntimeEnvironment.getApplication();
        ArrayAdapter<String> items = new ArrayAdapter<String>(app, android.R.layout.simple_list_item_1, new String[]{"a", "b", "c"});
        final View progress = new TextView(app), end = new TextView(app);
        // The subclass supplies two distinct footer views, so assertSame can tell which one the
        // decorator shows.
        ProgressAdapterDecorator decorator = new ProgressAdapterDecorator(items, app) {
            @Override
            protected View getProgressView() {
                return progress;
            }

            @Override
            protected View getEndView() {
                return end;
            }
        };
        // One-element array, so the anonymous observer can count into a variable the test reads.
        final int[] changes = {0};
        decorator.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        FrameLayout parent = new FrameLayout(app);

        assertEquals(3, decorator.getCount());
        decorator.onStartNewButchLoading();
        assertEquals(4, decorator.getCount());
        assertSame(progress, decorator.getView(3, null, parent));
        // A recycled footer is not handed to the wrapped adapter as a row.
        View row = decorator.getView(0, progress, parent);
        // ArrayAdapter reuses any non-null convertView, so if the footer were passed on it would
        // come back as the row with its text replaced by the first item.
        assertNotSame(progress, row);
        assertEquals("a", ((TextView) row).getText().toString());
        // Finishing the batch drops the footer, so the count falls back to the three items.
        decorator.onFinishNewButchLoading();
        assertEquals(3, decorator.getCount());
        decorator.onNoMoreItems();
        assertEquals(4, decorator.getCount());
        assertSame(end, decorator.getView(3, null, parent));
        // Observers of the decorator hear each change through the wrapped adapter.
        assertEquals(3, changes[0]);
    }

    @Test
    public void animationCollectionsAreBuiltOnceAndUnknownTypesGiveNull() {
        AnimationCollectionFactory factory = AnimationCollectionFactory.getInstance();
        assertTrue(factory.get(AnimationCollectionFactory.Type.SLIDE) instanceof SlideAnimationCollection);
        assertTrue(factory.get(AnimationCollectionFactory.Type.ALPHA) instanceof AlphaAnimationCollection);
        // The same instance comes back on a second lookup, so each collection is built once.
        assertSame(factory.get(AnimationCollectionFactory.Type.SLIDE), factory.get(AnimationCollectionFactory.Type.SLIDE));
        // A key that matches no collection type gives null instead of throwing.
        assertNull(factory.get(0));
    }

    /**
     * Encodes the UTF-8 bytes with no line separators, the form a one-line token must match.
     */
    private static String base64(String text) throws Exception {
        return java.util.Base64.getEncoder().encodeToString(text.getBytes("UTF-8"));
    }
}
