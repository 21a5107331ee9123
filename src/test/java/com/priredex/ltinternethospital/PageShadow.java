package com.priredex.ltinternethospital;

import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/** Plays the page for the tests: keeps every script the app runs with its callback, and the history's range. */
@Implements(WebView.class)
public class PageShadow extends ShadowWebView {
    public final List<String> scripts = new ArrayList<>();
    public final List<ValueCallback<String>> callbacks = new ArrayList<>();

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        scripts.add(script);
        callbacks.add(callback);
        // The real shadow is still called so its own bookkeeping happens. callbacks.get(i) belongs
        // to scripts.get(i).
        super.evaluateJavascript(script, callback);
    }

    @Implementation
    protected boolean canGoBackOrForward(int steps) {
        // Example: current index 0 with steps -1 gives -1, so going back is refused; size 3 at
        // index 2 with steps 1 gives 3, also refused.
        WebBackForwardList history = copyBackForwardList();
        int index = history.getCurrentIndex() + steps;
        return index >= 0 && index < history.getSize();
    }

    /** Answers the app's script that contains the given text, as the page would. */
    public void answer(String scriptPart, String value) {
        // Every script that matches gets the value, not only the first one.
        for (int i = 0; i < scripts.size(); i++) {
            if (scripts.get(i).contains(scriptPart)) {
                callbacks.get(i).onReceiveValue(value);
            }
        }
    }

    public String lastScript() {
        // Null before the app has run any script.
        return scripts.isEmpty() ? null : scripts.get(scripts.size() - 1);
    }
}
