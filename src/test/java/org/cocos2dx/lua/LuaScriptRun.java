/*
 * Reads a script of bridge calls line by line and plays each one against the activity launched by
 * LuaHarness. Blank and comment lines are skipped, and each remaining line is split into words.
 * The words are either invoked reflectively as a public static method or turned into a result for
 * the latest for-result request. After every line the loopers are settled and every started intent
 * is printed. lastStarted carries from line to line, so an answer line applies to the most recent
 * for-result start.
 */
package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import java.io.PrintStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: runs a Lua call script (-Dscript=FILE) against the launched QuavoTraActivity.
 * A line is either `full.Class.method arg ...`, which calls that public static method the way
 * Lua's bridge does, or `answer <resultCode> [data=<uri>] [key=value ...]`, which answers the
 * activity started last for a result (a value with a scheme is put as a Uri, a number ending in L
 * as a long). `'a b'` keeps spaces; `#` starts a comment line.
 */
public class LuaScriptRun extends LuaHarness {
    /**
     * Group 1 is quoted text without the quotes and group 2 a run of non-spaces; for a 'b c' d the
     * words are a, b c, d. An unclosed quote such as 'x y gives 'x and y.
     */
    private static final Pattern TOKEN = Pattern.compile("'([^']*)'|(\\S+)");
    private static final PrintStream out = System.out;
    /**
     * Set from the drained for-result starts after each line and cleared once answered, so
     * answering twice without a new start throws.
     */
    private ShadowActivity.IntentForResult lastStarted;

    @Test
    public void run() throws Exception {
        // Sends log output, including the Lua callback lines, to stdout among the script echo;
        // reset to null at the end.
        ShadowLog.stream = out;
        // Relative paths resolve against the working directory of the test run.
        String script = System.getProperty("script", "examples/lua-calls.txt");
        for (String line : Files.readAllLines(Paths.get(script), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            out.println("lua> " + line);
            // Each line has its own catch, so a failing call is printed and the script goes on;
            // for a reflective call the cause is the method's own exception.
            try {
                List<String> words = tokens(line);
                if (words.get(0).equals("answer")) {
                    answerLast(words);
                } else {
                    out.println("returned: " + call(words));
                }
            } catch (Throwable e) {
                out.println("exception: " + (e.getCause() != null ? e.getCause() : e));
            }
            // A short real pause lets plain threads, which settle does not drive, make progress
            // before the loopers are idled.
            Thread.sleep(50);
            settle();
            // Drains every plain start, printing each; nothing else is done with them.
            for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
                out.println("started: " + started);
            }
            // Drains the for-result starts, keeping only the last one for a later answer line.
            for (ShadowActivity.IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
                lastStarted = started;
                out.println("  for a result, requestCode=" + started.requestCode);
            }
        }
        ShadowLog.stream = null;
    }

    private static List<String> tokens(String line) {
        List<String> words = new ArrayList<>();
        Matcher m = TOKEN.matcher(line);
        while (m.find()) {
            words.add(m.group(1) != null ? m.group(1) : m.group(2));
        }
        return words;
    }

    /**
     * Splits at the last dot into the class name and the method name;
     * org.cocos2dx.lua.SaLuaCallManager.getVersionSa gives that class, getVersionSa, and 0
     * arguments. A target with no dot throws on substring and is reported by run.
     */
    private static Object call(List<String> words) throws Exception {
        String target = words.get(0);
        int dot = target.lastIndexOf('.');
        Class<?> type = Class.forName(target.substring(0, dot));
        int argc = words.size() - 1;
        // getMethods lists public methods only, including inherited ones; the first static match
        // by name and argument count is called, so overloads with the same count are not told
        // apart.
        for (Method method : type.getMethods()) {
            if (method.getName().equals(target.substring(dot + 1)) && method.getParameterCount() == argc
                    && Modifier.isStatic(method.getModifiers())) {
                Object[] args = new Object[argc];
                for (int i = 0; i < argc; i++) {
                    args[i] = convert(method.getParameterTypes()[i], words.get(i + 1));
                }
                // The receiver is null because the method is static; its exceptions arrive
                // wrapped, and run prints the cause.
                return method.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(target + " with " + argc + " arguments");
    }

    /**
     * Only the five primitive types are parsed, and any other parameter type gets the raw string.
     * A bad number throws NumberFormatException, and parseBoolean gives false for anything but
     * true in any case.
     */
    private static Object convert(Class<?> type, String value) {
        if (type == int.class) return Integer.parseInt(value);
        if (type == long.class) return Long.parseLong(value);
        if (type == float.class) return Float.parseFloat(value);
        if (type == double.class) return Double.parseDouble(value);
        if (type == boolean.class) return Boolean.parseBoolean(value);
        return value;
    }

    private void answerLast(List<String> words) {
        if (lastStarted == null) {
            throw new IllegalStateException("no activity was started for a result");
        }
        Intent data = new Intent();
        // Every word after the result code must hold an =; one without it makes indexOf -1 and
        // substring throw.
        for (String word : words.subList(2, words.size())) {
            int eq = word.indexOf('=');
            String key = word.substring(0, eq), value = word.substring(eq + 1);
            boolean isUri = value.matches("[a-z][a-z0-9+.-]*:.*");
            if (key.equals("data")) {
                data.setData(Uri.parse(value));
            } else if (isUri) {
                data.putExtra(key, Uri.parse(value));
            } else if (value.matches("-?\\d+L")) {
                data.putExtra(key, Long.parseLong(value.substring(0, value.length() - 1)));
            } else {
                data.putExtra(key, value);
            }
        }
        // The second word is the result code, and the result is delivered for the stored request's
        // intent.
        shadowOf(activity).receiveResult(lastStarted.intent, Integer.parseInt(words.get(1)), data);
        lastStarted = null;
    }
}
