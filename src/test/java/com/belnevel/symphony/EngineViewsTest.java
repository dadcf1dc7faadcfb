/*
 * Drives TextInput, MyWebView and MailComposer inside a launched MainActivity and checks the
 * Android views they add to its main layout and the callbacks EngineLog records. The first two are
 * built and called from EngineThread's worker thread, as the engine does. Each view is found as
 * the main layout's last child, so a check only works right after that view was shown.
 * EngineLog.mark and sinceMark bracket an action so that only the callbacks it caused are
 * compared, in order.
 */
package com.belnevel.symphony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.belnevel.mediaapp.EngineLog;
import com.belnevel.mediaapp.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EngineViewsTest {
    private MainActivity activity;

    @Before
    public void launch() {
        // setup() takes the activity through create, start and resume, so getMainLayout is ready
        // before any view is added.
        activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    }

    /**
     * The disabled input is expected to show Color.DKGRAY, the fifth argument here.
     */
    private static final TextInputFontDesc FONT = new TextInputFontDesc(24f, Color.WHITE, Color.GRAY, Color.RED, Color.DKGRAY, "");

    /**
     * Builds input id 5 at left 10, top 20, width 300, height 40 with a hint. That id is what each
     * engine callback carries, as in onEnterKeyNative(5).
     */
    private TextInput textInput(int inputType, int capitalization, int keyboardType, int returnKey) throws Exception {
        return EngineThread.call(() -> new TextInput(5, activity, inputType, TextInput.AUTO_CORRECTION_MODE_NO, capitalization, FONT,
                new TextInputKeyboardDesc(keyboardType, returnKey), "Логин", 10, 20, 300, 40));
    }

    /**
     * The argument is ignored and the layout's last child is returned, so this finds the input's
     * editor only right after that input was shown.
     */
    private EditText editTextOf(TextInput input) {
        ViewGroup main = activity.getMainLayout();
        return (EditText) main.getChildAt(main.getChildCount() - 1);
    }

    @Test
    public void textInputShowsOverTheGlViewAndReportsToTheEngine() throws Exception {
        TextInput input = textInput(TextInput.INPUT_TYPE_NORMAL, TextInput.AUTO_CAPITALIZATION_MODE_NO, 0, 2);
        EngineThread.run(() -> input.show("abc"));
        EditText edit = editTextOf(input);
        assertTrue(edit instanceof MyEditText);
        assertEquals("abc", edit.getText().toString());
        assertEquals("Логин", edit.getHint().toString());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) edit.getLayoutParams();
        assertEquals(Arrays.asList(10, 20, 300, 40), Arrays.asList(params.leftMargin, params.topMargin, params.width, params.height));

        // Everything logged from here on is compared below as one ordered list.
        EngineLog.mark();
        EngineThread.run(() -> input.focus(false));
        assertTrue(edit.hasFocus());
        assertTrue(input.isSoftwareKeyboardShownForThisInput());
        // Typing one letter yields a format callback with the full text "abcd", then an
        // after-change callback. The GO action reports the enter key. BACK dispatched before the
        // IME reports the keyboard back key and hides the keyboard for this input.
        edit.append("d");
        edit.onEditorAction(EditorInfo.IME_ACTION_GO);
        edit.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(input.isSoftwareKeyboardShownForThisInput());
        assertEquals(Arrays.asList("TextInput.onFocusChangeNative(5, true)", "TextInput.onFormatTextNative(5, \"abcd\")",
                "TextInput.onAfterTextChangedNative(5)", "TextInput.onEnterKeyNative(5)", "TextInput.onKeyboardBackNative(5)"),
                EngineLog.sinceMark());

        EngineThread.run(() -> input.setText("xyz"));
        EngineThread.run(() -> input.setPlaceholderText("Пароль"));
        EngineThread.run(() -> input.setEnabled(false));
        EngineThread.run(() -> input.position(1, 2, 3, 4));
        // getText is read on the engine thread, like every other call on the input.
        assertEquals("xyz", EngineThread.call(input::getText));
        assertEquals("Пароль", edit.getHint().toString());
        // A disabled editor shows the DKGRAY color from FONT.
        assertEquals(Color.DKGRAY, edit.getCurrentTextColor());
        assertEquals(1, ((FrameLayout.LayoutParams) edit.getLayoutParams()).leftMargin);

        // hide detaches the editor, and destroy after a fresh show detaches it again, so neither
        // leaves a view behind.
        EngineThread.run(input::hide);
        assertNull(edit.getParent());
        EngineThread.run(() -> input.show(""));
        EngineThread.run(input::destroy);
        assertNull(edit.getParent());
    }

    @Test
    public void keyboardTypeAndReturnKeyMapToTheEditorsInputTypeAndAction() throws Exception {
        // Each row maps the engine's keyboard type 0 to 3 and return key to an EditText input type
        // and IME action. Keyboard 1 with password gives a numeric password, keyboard 2 gives the
        // phone class without any password flag, and return key 7 falls back to
        // IME_ACTION_UNSPECIFIED.
        int[][] cases = {
                // input type, capitalization, keyboard type, return key, expected input type, expected action
                {TextInput.INPUT_TYPE_NORMAL, TextInput.AUTO_CAPITALIZATION_MODE_WORDS, 0, 0,
                        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS, EditorInfo.IME_ACTION_DONE},
                {TextInput.INPUT_TYPE_PASSWORD, TextInput.AUTO_CAPITALIZATION_MODE_NO, 0, 1,
                        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, EditorInfo.IME_ACTION_DONE},
                {TextInput.INPUT_TYPE_PASSWORD, TextInput.AUTO_CAPITALIZATION_MODE_NO, 1, 2,
                        InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD, EditorInfo.IME_ACTION_GO},
                {TextInput.INPUT_TYPE_PASSWORD, TextInput.AUTO_CAPITALIZATION_MODE_NO, 2, 7,
                        InputType.TYPE_CLASS_PHONE, EditorInfo.IME_ACTION_UNSPECIFIED},
                {TextInput.INPUT_TYPE_NORMAL, TextInput.AUTO_CAPITALIZATION_MODE_SENTENCES, 3, 2,
                        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                        EditorInfo.IME_ACTION_GO},
        };
        // Each case is destroyed at the end of the loop, so editors do not pile up in the layout.
        for (int[] c : cases) {
            TextInput input = textInput(c[0], c[1], c[2], c[3]);
            EngineThread.run(() -> input.show(""));
            EditText edit = editTextOf(input);
            assertEquals(c[4], edit.getInputType());
            // Only the action bits are compared, and every variant must also set the no-fullscreen
            // flag.
            assertEquals(c[5], edit.getImeOptions() & EditorInfo.IME_MASK_ACTION);
            assertTrue((edit.getImeOptions() & EditorInfo.IME_FLAG_NO_FULLSCREEN) != 0);
            EngineThread.run(input::destroy);
        }
    }

    @Test
    public void webViewNavigatesShowsAndTellsTheEngineWhenAPageIsLoaded() throws Exception {
        // The web view gets id 9 at left 5, top 6, sized 400 by 300.
        MyWebView page = EngineThread.call(() -> new MyWebView(9, activity, 5, 6, 400, 300));
        // Navigation comes before show, and the load is still recorded on the WebView once it is
        // shown.
        EngineThread.run(() -> page.navigate("https://pay.example/form"));
        EngineThread.run(page::show);
        ViewGroup main = activity.getMainLayout();
        WebView web = (WebView) main.getChildAt(main.getChildCount() - 1);
        assertEquals("https://pay.example/form", shadowOf(web).getLastLoadedUrl());
        assertEquals(5, ((FrameLayout.LayoutParams) web.getLayoutParams()).leftMargin);
        EngineThread.run(() -> page.setPosition(50, 60));
        assertEquals(Arrays.asList(50, 60, 400, 300), Arrays.asList(((FrameLayout.LayoutParams) web.getLayoutParams()).leftMargin,
                ((FrameLayout.LayoutParams) web.getLayoutParams()).topMargin, web.getLayoutParams().width, web.getLayoutParams().height));

        EngineLog.mark();
        // The page-finished event is delivered by calling the registered WebViewClient directly,
        // and it must reach the engine with id 9.
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://pay.example/form");
        assertEquals(Arrays.asList("MyWebView.onFinishLoadingNative(9)"), EngineLog.sinceMark());
        // updateUrl runs on the engine thread, and after it getUrl returns the loaded address even
        // from the test thread.
        EngineThread.run(page::updateUrl);
        assertEquals("https://pay.example/form", page.getUrl());
        CookieManager.getInstance().setCookie("https://pay.example", "order=42");
        // A cookie set through the shared CookieManager comes back from getWebviewCookies as the
        // raw cookie string.
        assertEquals("order=42", EngineThread.call(() -> page.getWebviewCookies("https://pay.example")));

        EngineThread.run(page::hide);
        assertNull(web.getParent());
        EngineThread.run(page::show);
        EngineThread.run(page::destroy);
        assertNull(web.getParent());
    }

    @Test
    public void mailComposerOpensTheSendChooserAndReportsTheResult() {
        // The composer gets id 11, and the null argument leaves EXTRA_CC out, as checked below.
        // Show is called on the test thread.
        new MailComposer(11, activity, "Отправить", new String[] {"support@example.com"}, null, new String[] {"log@example.com"},
                "Отзыв", "Всё работает", false).Show();

        // Show starts a chooser for result, and the actual send intent is carried in its
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("message/rfc822", send.getType());
        assertEquals(Arrays.asList("support@example.com"), Arrays.asList(send.getStringArrayExtra(Intent.EXTRA_EMAIL)));
        assertNull(send.getStringArrayExtra(Intent.EXTRA_CC));
        assertEquals("Отзыв", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Всё работает", send.getStringExtra(Intent.EXTRA_TEXT));

        EngineLog.mark();
        // Returning RESULT_OK for the chooser reports completion to the engine with id 11.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("MailComposer.OnMailComposingFinished(11)"), EngineLog.sinceMark());
    }
}
