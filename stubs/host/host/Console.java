// Stand-in for the Android device's screen and touch, which can't be had here: prints what the app's top
// activity shows (header title, texts, buttons, fields, list rows, toasts, dialogs) and reads commands from
// standard input to tap, type, pick list rows and press back, through host.Device.
package host;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class Console {
    private static final String HELP = String.join("\n",
            "commands:",
            "  tap <id-name|text>              tap a button, a text or a list row that shows it",
            "  row <n>                         tap row n of the list",
            "  type <id-name> <text>           write text into a field",
            "  back                            press the back key",
            "  dialog <button text|ok|cancel>  answer the dialog",
            "  wait <seconds>                  let time pass (playback, timers)",
            "  help                            this list",
            "  quit                            end");

    private final Device device;
    private final BufferedReader in;
    private final PrintStream out;
    private int toastsShown;

    public Console(Device device, InputStream in, PrintStream out) {
        this.device = device;
        this.in = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        this.out = out;
    }

    /** Starts the app's launcher activity and runs commands until quit, end of input or the app's end. */
    public void run() throws IOException {
        device.prepare();
        device.launch();
        show();
        String line;
        while (!device.closed() && (line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            out.println("> " + line);
            if (line.equals("quit")) {
                return;
            }
            try {
                String answer = command(line);
                if (answer != null) {
                    out.println(answer);
                }
            } catch (RuntimeException crash) {
                // An exception the app does not catch ends it, as on a device.
                out.println("(the app has stopped: " + crash + ")");
                crash.printStackTrace();
                return;
            }
            show();
        }
        if (device.closed()) {
            out.println("(the app has closed)");
        }
    }

    /** Carries out one command; returns a message when it could not. */
    private String command(String line) {
        String[] words = line.split("\\s+", 2);
        String rest = words.length > 1 ? words[1].trim() : "";
        switch (words[0]) {
            case "help":
                return HELP;
            case "tap":
                return tap(rest);
            case "row":
                return row(rest);
            case "type":
                return type(rest);
            case "back":
                device.back();
                return null;
            case "dialog":
                return dialog(rest);
            case "wait":
                try {
                    device.passTime((long) (Double.parseDouble(rest) * 1000));
                    return null;
                } catch (NumberFormatException e) {
                    return "wait takes seconds, e.g. wait 5";
                }
            default:
                return "unknown command; type help";
        }
    }

    private String tap(String target) {
        // List rows first: a row may show the same text as the window's title.
        for (View root : roots()) {
            for (AdapterView<?> list : lists(root)) {
                Adapter adapter = list.getAdapter();
                for (int position = 0; adapter != null && position < adapter.getCount(); position++) {
                    View row = rowView(list, position);
                    View hit = find(row, target);
                    if (hit != null) {
                        tapRow(list, position, row, hit);
                        return null;
                    }
                }
            }
            View view = find(root, target);
            if (view != null) {
                View clickable = view;
                while (!clickable.isClickable() && clickable.getParent() instanceof View) {
                    clickable = (View) clickable.getParent();
                }
                (clickable.isClickable() ? clickable : view).performClick();
                device.settle();
                return null;
            }
        }
        return "nothing to tap named " + target;
    }

    private String row(String number) {
        int position;
        try {
            position = Integer.parseInt(number);
        } catch (NumberFormatException e) {
            return "row takes a number";
        }
        for (View root : roots()) {
            for (AdapterView<?> list : lists(root)) {
                if (list.getAdapter() != null && position >= 0 && position < list.getAdapter().getCount()) {
                    View row = rowView(list, position);
                    List<String> texts = texts(row);
                    tapRow(list, position, row, texts.isEmpty() ? row : find(row, texts.get(0)));
                    return null;
                }
            }
        }
        return "no list has row " + position;
    }

    /** The row as the list shows it, or as its adapter makes it when it is scrolled out of sight. */
    private static View rowView(AdapterView<?> list, int position) {
        // On a device, only rows drawn on screen can be touched, and the list must be scrolled
        // first. Here, a row outside the visible range is built fresh by the adapter and tapped at
        // once, with no scrolling.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        return row != null ? row : list.getAdapter().getView(position, null, list);
    }

    /** A touch on hit inside the row: the nearest view with a click listener takes it, else the list does. */
    private void tapRow(AdapterView<?> list, int position, View row, View hit) {
        for (View view = hit; view != null; view = view == row ? null : (View) view.getParent()) {
            if (view.hasOnClickListeners()) {
                view.performClick();
                device.settle();
                return;
            }
        }
        // On a device, a touch on a list item only clicks it when the adapter reports that
        // position as enabled. performItemClick makes no such check, so a row the adapter disables
        // still reaches the list's item listener here.
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        device.settle();
    }

    private String type(String rest) {
        String[] words = rest.split("\\s+", 2);
        for (View root : roots()) {
            View view = find(root, words[0]);
            if (view instanceof EditText) {
                view.requestFocus();
                ((EditText) view).setText(words.length > 1 ? words[1] : "");
                device.settle();
                return null;
            }
        }
        return "no field named " + words[0];
    }

    private String dialog(String answer) {
        Dialog dialog = device.dialog();
        if (dialog == null) {
            return "no dialog is shown";
        }
        if (dialog instanceof AlertDialog) {
            int which = answer.equalsIgnoreCase("ok") ? AlertDialog.BUTTON_POSITIVE
                    : answer.equalsIgnoreCase("cancel") ? AlertDialog.BUTTON_NEGATIVE : 0;
            Button button = which == 0 ? null : ((AlertDialog) dialog).getButton(which);
            if (button != null && button.getVisibility() == View.VISIBLE) {
                // This is also a bare performClick. An AlertDialog button that is visible but
                // disabled still acts here, where on a device it would ignore the touch.
                button.performClick();
                device.settle();
                return null;
            }
        }
        View view = find(dialog.getWindow().getDecorView(), answer);
        if (view != null) {
            view.performClick();
        } else if (answer.equalsIgnoreCase("cancel")) {
            dialog.cancel();
        } else {
            return "the dialog has no " + answer;
        }
        device.settle();
        return null;
    }

    /** Prints the top activity, its dialog, the toasts and what was sent to other apps. */
    private void show() {
        for (Intent intent : device.takeOutside()) {
            out.println("(sent to another app: " + intent.getAction()
                    + (intent.getData() == null ? "" : " " + intent.getData()) + ")");
        }
        List<Toast> toasts = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toastsShown < toasts.size(); toastsShown++) {
            Toast toast = toasts.get(toastsShown);
            String text = ReflectionHelpers.getField(Shadow.extract(toast), "text");
            out.println("toast: " + (text != null ? text : String.join(" ", texts(toast.getView()))));
        }
        Activity activity = device.top();
        if (device.closed()) {
            return;
        }
        out.println("=== " + activity.getClass().getSimpleName() + " ===");
        StringBuilder screen = new StringBuilder();
        describe(activity.getWindow().getDecorView(), screen);
        out.print(screen);
        Dialog dialog = device.dialog();
        if (dialog != null) {
            out.println("--- dialog ---");
            StringBuilder box = new StringBuilder();
            describe(dialog.getWindow().getDecorView(), box);
            out.print(box);
        }
    }

    /** Where a command looks: the dialog first, then the activity. */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        Dialog dialog = device.dialog();
        if (dialog != null) {
            roots.add(dialog.getWindow().getDecorView());
        }
        if (device.top() != null) {
            roots.add(device.top().getWindow().getDecorView());
        }
        return roots;
    }

    private static String name(View view) {
        if (view.getId() == View.NO_ID) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    /** The first shown view whose id name, text or description is target. */
    private static View find(View view, String target) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (target.equals(name(view))
                || view instanceof TextView && target.equalsIgnoreCase(((TextView) view).getText().toString())
                || view.getContentDescription() != null
                        && target.equalsIgnoreCase(view.getContentDescription().toString())) {
            return view;
        }
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), target);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<AdapterView<?>> lists(View view) {
        List<AdapterView<?>> lists = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return lists;
        }
        if (view instanceof AdapterView) {
            lists.add((AdapterView<?>) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                lists.addAll(lists(group.getChildAt(i)));
            }
        }
        return lists;
    }

    /** The texts a row shows, in order. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(texts(group.getChildAt(i)));
            }
        }
        return texts;
    }

    /** One line for each thing shown: [id-name] marks what can be tapped or typed into by that name. */
    private static void describe(View view, StringBuilder screen) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = name(view);
        String label = name == null ? "" : "[" + name + "] ";
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            Adapter adapter = list.getAdapter();
            int count = adapter == null ? 0 : adapter.getCount();
            screen.append(label).append("list, ").append(count).append(count == 1 ? " row\n" : " rows\n");
            for (int position = 0; position < count; position++) {
                screen.append("  ").append(position).append(": ")
                        .append(String.join(" | ", texts(adapter.getView(position, null, list)))).append('\n');
            }
        } else if (view instanceof EditText) {
            EditText field = (EditText) view;
            CharSequence text = field.getTransformationMethod() instanceof PasswordTransformationMethod
                    ? "*".repeat(field.length()) : field.getText();
            screen.append(label).append("field: \"").append(text).append('"');
            if (field.getText().length() == 0 && field.getHint() != null) {
                screen.append(" (").append(field.getHint()).append(')');
            }
            screen.append('\n');
        } else if (view instanceof CompoundButton) {
            CompoundButton button = (CompoundButton) view;
            screen.append(label).append(button.isChecked() ? "(x) " : "( ) ").append(button.getText()).append('\n');
        } else if (view instanceof Button) {
            screen.append(label).append("button: ").append(((Button) view).getText()).append('\n');
        } else if ("tv_header_title".equals(name)) {
            screen.append("# ").append(((TextView) view).getText()).append('\n');
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0 || view.isClickable()) {
                screen.append(view.isClickable() ? label : "").append(text).append('\n');
            }
        } else if (view instanceof ImageButton) {
            CharSequence description = view.getContentDescription();
            screen.append(label).append("button").append(description == null ? "" : ": " + description).append('\n');
        } else if (view instanceof SeekBar || view instanceof ProgressBar && !((ProgressBar) view).isIndeterminate()) {
            ProgressBar bar = (ProgressBar) view;
            screen.append(label).append(bar instanceof SeekBar ? "seek bar: " : "progress: ")
                    .append(bar.getProgress()).append('/').append(bar.getMax()).append('\n');
        } else if (view instanceof WebView) {
            screen.append(label).append("web page: ").append(((WebView) view).getUrl()).append('\n');
        } else {
            if (view.isClickable() && view.hasOnClickListeners() && name != null) {
                screen.append(label).append("tappable\n");
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    describe(group.getChildAt(i), screen);
                }
            }
        }
    }
}
