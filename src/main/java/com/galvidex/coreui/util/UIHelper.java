/*
 * Provides static helpers for the app's screens, grouped in nested classes by area: display
 * metrics, time and date text, the soft keyboard, input validation, bitmap decoding and shaping,
 * reading message rows from cursors, conversation intents, names, links and dialogs. Most helpers
 * keep no state and reach the application through PingerApplication or CoreApplication, while
 * ScreenUtil caches display metrics in static fields on first use. The Dialog factories put every
 * parameter into a fragment's argument Bundle. Each fragment builds its dialog from that Bundle in
 * onCreateDialog, preferring a copy saved in onSaveInstanceState when one exists.
 * Dialog.showDialog first tries to remove a fragment under the same tag, and BaseDialogFragment
 * reports clicks, dismissals and cancels to one DialogCallback.
 */
package com.galvidex.coreui.util;


import com.pop.messenger.R;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.StateListDrawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galvidex.core.app.CoreApplication;
import com.galvidex.coreui.activities.base.ListenerActivity;
import com.galvidex.coreui.app.PingerApplication;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AddAppContactTask;
import unnamed.IoUtils;
import unnamed.AppLogger;
import unnamed.Assertions;
import unnamed.Action;
import unnamed.AnimatedMedia;
import unnamed.AuthorizationManager;
import unnamed.Checks;
import unnamed.ConsumedResponse;
import unnamed.ContentType;
import unnamed.DebugFlags;
import unnamed.DebugInfoEmailRequest;
import unnamed.EmptyAuthorizationListener;
import unnamed.EventBus;
import unnamed.EditInputEnterListener;
import unnamed.FontManager;
import unnamed.IoUtils;
import unnamed.MediaObject;
import unnamed.MediaTypeSource;
import unnamed.ParserRegistry;
import unnamed.ContactType;
import unnamed.RemoveAppContactTask;
import unnamed.ResponseParser;
import unnamed.RichMediaMessage;
import unnamed.SimpleInputEnterListener;
import unnamed.StoragePaths;
import unnamed.FacebookLoginUserInfo;

/**
 * Holds no instance state; every member is static or a static nested class, so callers use it
 * without creating an instance.
 */
public class UIHelper {

    /**
     * Wraps the activity and the given classes into a ListenerActivity.ListenerRequest and posts
     * it on the EventBus as a Message with fixed what and arg2 values. Repeated classes collapse
     * into one entry because the set is a HashSet. Passing null varargs yields an empty set rather
     * than a null one.
     */
    public static void sendListenerMessage(Activity activity, Class... classes) {
        ListenerActivity.ListenerRequest listenerRequest = new ListenerActivity.ListenerRequest();
        listenerRequest.activity = activity;
        listenerRequest.classes = new HashSet<>();

        if (classes != null) {
            Collections.addAll(listenerRequest.classes, classes);
        }

        Message message = new Message();
        message.what = 1048;
        message.arg2 = 10;
        message.obj = listenerRequest;

        EventBus.getInstance().post(message);
    }

    public static class ToastHelper {
        /**
         * The toast keeps the caller's text and duration; only its gravity depends on the platform
         * level.
         */
        public static void showCenteredToast(Context context, String text, int duration) {
            Toast customToast = Toast.makeText(context, text, duration);

            // Centering is skipped on API 16 and 17.
            int androidApi = Build.VERSION.SDK_INT;
            if (androidApi > Build.VERSION_CODES.JELLY_BEAN_MR1 || androidApi < Build.VERSION_CODES.JELLY_BEAN) {
                customToast.setGravity(Gravity.CENTER, 0, 0);
            }

            customToast.show();
        }

        /**
         * Uppercases only the first character using the default locale and leaves the rest as
         * given, so "hello world" becomes "Hello world". Empty text makes substring(0, 1) throw
         * StringIndexOutOfBoundsException, and null text throws NullPointerException, so callers
         * must pass at least one character.
         */
        public static String capitalize(final String text) {
            Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(text), "cannot capitalize empty text!");
            return text.substring(0, 1).toUpperCase() + text.substring(1);
        }
    }

    /**
     * Caches display metrics in static fields, filled lazily from the application's default
     * display. The values are read once and never refreshed, so they stay as first read for the
     * life of the process.
     */
    public static final class ScreenUtil {
        /**
         * Boxed types are used so that null can mark a value not yet read from the display.
         */
        private static Float density;
        private static Integer shortSide;
        private static Integer longSide;
        private static Integer densityDpi;
        public static float scaleFactor = 1f;

        /**
         * Reads density, densityDpi and the display size, then orders the two sides so shortSide
         * holds the smaller one whatever the orientation. For example, a 1080x1920 portrait
         * display and a 1920x1080 landscape one both give 1080 and 1920. Equal sides take the else
         * branch, and both fields get the same value.
         */
        private static void initDisplayMetrics() {
            WindowManager wm = (WindowManager) PingerApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);
            density = displayMetrics.density;
            densityDpi = displayMetrics.densityDpi;

            if (display.getHeight() > display.getWidth()) {
                shortSide = display.getWidth();
                longSide = display.getHeight();
            } else {
                shortSide = display.getHeight();
                longSide = display.getWidth();
            }
        }

        /**
         * Each getter checks only its own field for null, but initDisplayMetrics sets all of them
         * together, so whichever getter runs first initializes the others as well.
         */
        public static float getDensity() {
            if (density == null) {
                initDisplayMetrics();
            }
            return density;
        }

        public static int getShortSide() {
            if (shortSide == null) {
                initDisplayMetrics();
            }
            return shortSide;
        }

        public static int getLongSide() {
            if (longSide == null) {
                initDisplayMetrics();
            }
            return longSide;
        }

        /**
         * Multiplies by the cached density and truncates toward zero, so 15 dp at density 1.5
         * gives 22 px rather than 23.
         */
        public static int dpToPx(int dp) {
            return (int) (dp * getDensity());
        }

        /**
         * Masks the configuration's screenLayout bits down to the size class, so the result
         * compares against the Configuration.SCREENLAYOUT_SIZE_ constants. Other bits packed into
         * screenLayout are dropped.
         */
        public static int getScreenSizeLayout() {
            return PingerApplication.getInstance().getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK;
        }

        /**
         * Uses Display.getSize on API 13 and later and the separate width and height getters
         * before that; both paths fill a Point allocated fresh for each call.
         */
        @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
        public static Point getDisplaySize(final Display d) {
            Point size = new Point();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                d.getSize(size);
            } else {
                size.x = d.getWidth();
                size.y = d.getHeight();
            }
            return size;
        }
    }

    /**
     * Formats millisecond counts by wrapping them in Date objects and printing them with the
     * shared "ss" and "mm:ss" formatters, so a duration reads as seconds or as minutes and
     * seconds.
     */
    public static final class TimeFormatter {

        private final static SimpleDateFormat secondsFormat = new SimpleDateFormat("ss");
        private final static SimpleDateFormat minutesFormat = new SimpleDateFormat("mm:ss");

        /**
         * Builds either "position/duration unit" or, when hide is true, just "duration unit". The
         * duration is first clamped to at least 1000 ms and rounded to whole seconds half-up, so
         * 400 gives 1000, 1499 gives 1000 and 1500 gives 2000; position is formatted as passed,
         * without rounding. Both values share the one format picked from the rounded duration, so
         * a 30000 ms position in a 90000 ms clip prints as "00:30/01:30 min".
         */
        public static String formatDuration(int duration, int position, boolean hide) {
            if (duration < 1000) {
                duration = 1000;
            }else {
                duration = (Math.round((float)duration/1000))*1000;
            }

            String measureUnit = "sec";
            SimpleDateFormat currentDurationFormat = secondsFormat;
            // Durations of 60000 ms and above switch to "mm:ss" and "min"; e.g. 90400 ms
            // rounds to 90000 and prints "01:30 min".
            if (duration >= 60 * 1000) {
                measureUnit = "min";
                currentDurationFormat = minutesFormat;
            }

            if (!hide){
                return String.format("%s/%s %s", currentDurationFormat.format(new Date(position)), currentDurationFormat.format(new Date(duration)), measureUnit);
            }
            else{
                return String.format("%s %s", currentDurationFormat.format(new Date(duration)), measureUnit);
            }
        }
    }

    /**
     * Wraps InputMethodManager calls for showing, hiding and toggling the soft keyboard, and
     * includes two readers for TextView text.
     */
    public static final class KeyboardHelper {
        public static void toggleKeyboard(Context context) {
            InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // toggles between hidden and shown based on whatever is the current state.
            inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }

        public static void showKeyboard(Context context, EditText textInput) {
            setKeyboardVisible(context, textInput, true);
        }

        /**
         * Showing requests focus first because the input method attaches to the focused view.
         * Hiding needs only the field's window token and does not change focus.
         */
        public static void setKeyboardVisible(Context context, EditText textInput, boolean visible) {
            InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (visible) {
                textInput.requestFocus();
                inputManager.showSoftInput(textInput, 0);
            } else {
                inputManager.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
            }
        }

        /**
         * Hides the keyboard for whichever view currently has focus in the window. When nothing is
         * focused, or the focused view has no window token, it returns without calling the input
         * method service.
         */
        public static void hideKeyboard(Context context, Window window) {
            View currentFocus = window.getCurrentFocus();
            if (currentFocus != null) {
                IBinder token = currentFocus.getWindowToken();
                if (token != null) {
                    InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(token, 0);
                }
            }
        }

        /**
         * Converts the view's CharSequence to a String. The trimmed variant below also strips
         * leading and trailing whitespace, so "  ann " becomes "ann".
         */
        public static String getTextString(TextView textView) {
            return textView.getText().toString();
        }

        public static String getTrimmedText(TextView textView) {
            return textView.getText().toString().trim();
        }
    }

    /**
     * Each validator returns 0 for acceptable input and a distinct nonzero code for each failure,
     * from 1 to 9 across the class. The rules are checked in order, and the first one that fails
     * decides the code.
     */
    public static final class InputValidator {
        /**
         * Accepts letters of any script plus comma, hyphen, space and apostrophe, and returns true
         * at the first other character. "O'Neil-Smith" passes, while "Ann2" fails on the digit. An
         * empty string has nothing to reject and returns false; null throws NullPointerException.
         */
        public static boolean hasInvalidNameChars(String str) {
            for (int i = 0; i < str.length(); i++) {
                char ch = str.charAt(i);
                boolean valid = Character.isLetter(ch) || ch == ',' || ch == '-' || ch == ' ' || ch == '\'';
                if (!valid) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Gives code 1 for null or empty input, and 2 for fewer than four characters or any
         * non-digit; otherwise it gives 0. "123" and "12a4" both give 2, and "12345" passes
         * because there is no upper limit.
         */
        public static int validatePinCode(String pinCode) {
            if (TextUtils.isEmpty(pinCode)) {
                return 1;
            }

            if (pinCode.length() < 4 || !IoUtils.AvatarLoader.isAllDigits(pinCode)) {
                return 2;
            }

            return 0;
        }

        /**
         * Length is checked before spaces, so "ab cd" gives 3 for being under six characters,
         * while "abc de1" gives 4. Null and empty input also give 3.
         */
        public static int validatePassword(String password) {
            if (TextUtils.isEmpty(password) || password.length() < 6) {
                return 3;
            }

            if (password.contains(" ")) {
                return 4;
            }

            return 0;
        }

        /**
         * Null or empty names give 5, and names with characters outside the set allowed by
         * hasInvalidNameChars give 6. So "Ann Lee" passes and "Ann_Lee" fails.
         */
        public static int validateName(String name) {
            if (TextUtils.isEmpty(name)) {
                return 5;
            }

            if (hasInvalidNameChars(name)) {
                return 6;
            }

            return 0;
        }

        /**
         * Accepts only a whole number of at least 13. "12" gives 8 and "13" gives 0, while "abc"
         * and "-5" give 7 because a sign is not a digit.
         */
        public static int validateAgeInput(String ageInput) {
            // Null or empty input fails here with 7, so parseInt only sees digit strings; a digit
            // string beyond int range also gives 7.
            if (!DigitsValidator.isAllDigits(ageInput)) {
                return 7;
            }

            int value;
            try {
                value = Integer.parseInt(ageInput);
            } catch (NumberFormatException e) {
                return 7;
            }
            if (value < 13) {
                return 8;
            }

            return 0;
        }

        /**
         * Email is optional here: null or empty gives 0, and only a non-empty address that fails
         * EmailValidator gives 9.
         */
        public static int validateEmail(String email) {
            if (TextUtils.isEmpty(email)) {
                return 0;
            }

            if (!EmailValidator.isValidEmail(email)) {
                return 9;
            }

            return 0;
        }
    }

    /**
     * Formats message and time stamps in the device's default time zone and locale, except
     * formatUtcTimestamp. The pattern factories return a new SimpleDateFormat on each call.
     */
    public final static class DateFormatter {

        /**
         * Chooses one of three outputs by calendar day. A message from the same year, month and
         * day as now gives the localized time of day. The previous calendar day gives the
         * yesterday string. Anything else, including future days, gives the abbreviated month and
         * day. Moving now back one day with Calendar.add lets the yesterday test roll over month
         * and year boundaries.
         */
        public static String formatMessageDate(long timestamp) {
            Calendar messageDate = Calendar.getInstance();
            messageDate.set(Calendar.SECOND, 0);
            messageDate.setTimeInMillis(timestamp);

            Calendar now = Calendar.getInstance();

            if ((messageDate.get(Calendar.YEAR) == now.get(Calendar.YEAR)) &&
                    (messageDate.get(Calendar.MONTH) == now.get(Calendar.MONTH)) &&
                    (messageDate.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH))) {
                return formatTimeOfDay(timestamp);
            }

            now.add(Calendar.DAY_OF_MONTH, -1);
            if ((messageDate.get(Calendar.YEAR) == now.get(Calendar.YEAR)) &&
                    (messageDate.get(Calendar.MONTH) == now.get(Calendar.MONTH)) &&
                    (messageDate.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH))) {
                return PingerApplication.getInstance().getBaseContext().getString(R.string.yesterday);
            }

            return formatMonthDay(messageDate.getTime());
        }

        /**
         * Formats with a 24-hour pattern in UTC, whatever the device zone is. The formatter is
         * built per call, so concurrent calls share no formatter.
         */
        public static String formatUtcTimestamp(long timestamp) {
            Date date = new Date(timestamp);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            return dateFormat.format(date);
        }

        /**
         * Uses the platform time format for the application context, which follows the device's
         * 12- or 24-hour setting.
         */
        public static String formatTimeOfDay(long timestamp){
            Date messageDate = new Date(timestamp);
            java.text.DateFormat timeFormat = DateFormat.getTimeFormat(PingerApplication.getInstance().getBaseContext());
            return timeFormat.format(messageDate);
        }

        public static String formatMonthDay(Date date) {
            return monthDayFormat().format(date);
        }

        public static SimpleDateFormat monthDayFormat() {
            return new SimpleDateFormat("MMM d");
        }

        /**
         * Quotes the padding so the pattern prints it literally. After a leading space, the output
         * is the padding, a space, the weekday abbreviation, a comma, the month abbreviation and a
         * zero-padded day.
         */
        public static SimpleDateFormat weekdayDateFormat(String padding) {
            return new SimpleDateFormat(String.format(" '%s' EEE, MMM dd", padding));
        }

        public static SimpleDateFormat weekdayPrefixFormat() {
            return new SimpleDateFormat("EEE ");
        }

        /**
         * Appends the weekday date text to the localized time, so the result starts with the time,
         * then the padding, then the date portion.
         */
        public static String formatDateTime(long timestamp, String padding) {
            String dateTime = formatTimeOfDay(timestamp);
            dateTime += weekdayDateFormat(padding).format(new Date(timestamp));
            return dateTime;
        }

        /**
         * Puts the weekday abbreviation and a space before the localized time, the reverse order
         * of formatDateTime.
         */
        public static String formatWeekdayTime(long timestamp) {
            String weekdayTime = weekdayPrefixFormat().format(new Date(timestamp));
            weekdayTime += formatTimeOfDay(timestamp);
            return weekdayTime;
        }
    }

    /**
     * Decodes, crops, scales, rotates and saves bitmaps. The decode helpers read only the image
     * bounds first and then decode again with an inSampleSize, so a large image is decoded at a
     * reduced size rather than at full size.
     */
    public static final class BitmapUtil {
        /**
         * Scales both sides by the factor and truncates, without filtering: a 101x51 bitmap at 0.5
         * becomes 50x25.
         */
        public static Bitmap scaleByFactor(Bitmap original, float factor) {
            return Bitmap.createScaledBitmap(original,
                    (int) (original.getWidth() * factor),
                    (int) (original.getHeight() * factor),
                    false);
        }

        // Only modes 2 and 4 are supported; any other mode throws.
        public static Bitmap cropToMode(Bitmap bitmap, int width, int height, int mode) {
            // allocate destination bitmap storage using the "desired" size.
            Bitmap dst = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            // The destination uses RGB_565, so any transparency in the source is lost. Mode 2
            // draws the whole source stretched into the destination. Mode 4 first cuts a centered
            // region with the destination's aspect ratio, so the image is not distorted.
            Canvas canvas = new Canvas(dst);

            Rect src = new Rect();
            switch (mode) {
                case 2: {
                    src.left = 0;
                    src.top = 0;
                    src.right = bitmap.getWidth() - 1;
                    src.bottom = bitmap.getHeight() - 1;
                    break;
                }
                case 4: {
                    // crop the source to the aspect ratio of the destination...
                    boolean widthGreater = bitmap.getWidth() * height > bitmap.getHeight() * width;
                    // Cross-multiplying compares the aspect ratios without division. A 400x200
                    // source drawn into 100x100 gives 40000 > 20000, so the sides are trimmed:
                    // newSrcWidth is 200*100/100 = 200, the offset is (400-200)/2 = 100, and
                    // columns 100 to 299 are kept.
                    if (widthGreater) {
                        int newSrcWidth = bitmap.getHeight() * width / height;
                        int sideOffset = (bitmap.getWidth() - newSrcWidth) / 2;

                        src.left = sideOffset;
                        src.top = 0;
                        src.right = bitmap.getWidth() - sideOffset - 1;
                        src.bottom = bitmap.getHeight() - 1;
                    } else {
                        // The taller case mirrors this: a 200x400 source drawn into 100x100 keeps
                        // rows 100 to 299 across the full width.
                        int newSrcHeight = bitmap.getWidth() * height / width;
                        int sideOffset = (bitmap.getHeight() - newSrcHeight) / 2;

                        src.left = 0;
                        src.top = sideOffset;
                        src.right = bitmap.getWidth() - 1;
                        src.bottom = bitmap.getHeight() - sideOffset - 1;
                    }

                    break;
                }
                default: {
                    throw new IllegalArgumentException("Unsupported mode: " + mode);
                }
            }

            // getClipBounds covers the whole destination canvas, so the chosen source rectangle is
            // scaled to fill the requested width and height exactly.
            canvas.drawBitmap(bitmap, src, canvas.getClipBounds(), null);

            return dst;
        }

        /**
         * Decodes file and downsizes image to specified width/height
         *
         * @return the downsized bitmap, or null on failure
         */
        public static final Bitmap decodeSampledFile(String filePath, int minWidth, int minHeight, Bitmap.Config colorPrecision) {
            // The first decode, with inJustDecodeBounds set, fills only outWidth and outHeight and
            // returns no pixels.
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(filePath, options);

            // Calculate inSampleSize
            int sampleSize = Math.max(options.outWidth / minWidth, options.outHeight / minHeight);

            // The larger ratio wins, so the result can fall below the requested size on one side:
            // 4000x3000 requested at 1000x1000 gives max(4, 3) = 4, which is about 1000x750.
            // BitmapFactory rounds the sample size down to a power of two and treats values below
            // 1 as 1. A zero minWidth or minHeight makes the integer division throw
            // ArithmeticException.
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            options.inPreferredConfig = colorPrecision;
            options.inTempStorage = new byte[16 * 1024];
            // Returns null when the file is missing or is not a decodable image.
            final Bitmap bmp = BitmapFactory.decodeFile(filePath, options);

            return bmp;
        }

        /**
         * Decodes Uri and downsizes image to specified width/height
         *
         * @return the downsized bitmap, or null on failure
         */
        public static final Bitmap decodeSampledUri(Uri uri, ContentResolver resolver, int minWidth, int minHeight, Bitmap.Config colorPrecision) {
            InputStream inputStream = null;
            Bitmap bmp = null;
            try {
                inputStream = resolver.openInputStream(uri);
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;

                BitmapFactory.decodeStream(inputStream, null, options);

                // Calculate inSampleSize
                int sampleSize = Math.max(options.outWidth / minWidth, options.outHeight / minHeight);

                options.inJustDecodeBounds = false;
                options.inSampleSize = sampleSize;
                options.inPreferredConfig = colorPrecision;
                options.inTempStorage = new byte[16 * 1024];
                // The bounds pass consumed the stream, so it is closed and the content is opened
                // again before the pixels are decoded. The finally block closes whichever stream
                // was opened last.
                inputStream.close();
                inputStream = resolver.openInputStream(uri);
                bmp = BitmapFactory.decodeStream(inputStream, null, options);
            } catch (Exception e) {
                // Any exception, such as an unreadable URI or a divide-by-zero from a zero size,
                // is logged here and leaves bmp null.
                AppLogger.getLogger().info("Unable to open content: " + uri);
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        AppLogger.getLogger().info("Unable to close stream");
                    }
                }
            }

            return bmp;
        }

        /**
         * Uses the same two-pass scheme on an in-memory array. Nothing needs reopening, because
         * each decodeByteArray call reads the array from the start.
         */
        public static final Bitmap decodeSampledBytes(byte[] data, int minWidth, int minHeight, Bitmap.Config colorPrecision) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeByteArray(data, 0, data.length, options);

            // Calculate inSampleSize
            int sampleSize = Math.max(options.outWidth / minWidth, options.outHeight / minHeight);

            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            options.inPreferredConfig = colorPrecision;
            options.inTempStorage = new byte[16 * 1024];

            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        }

        /**
         * Decodes at full 32-bit ARGB precision, which keeps alpha.
         */
        public static final Bitmap decodeSampledFileDefault(String filePath, int minWidth, int minHeight) {
            return decodeSampledFile(filePath, minWidth, minHeight, Bitmap.Config.ARGB_8888);
        }

        /**
         * Decodes a downsampled file, applies any recorded rotation and returns the largest
         * centered square. It returns null when the file cannot be decoded.
         */
        public static final Bitmap cropCenterFromFile(String filePath, int width, int height) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(filePath, options);

            // Calculate inSampleSize
            int sampleSize = Math.min(options.outWidth / width, options.outHeight / height);

            // The smaller ratio keeps the decoded image at least as large as requested on both
            // sides where possible. For example, 4000x3000 requested at 1000x1000 gives min(4, 3)
            // = 3, which the decoder rounds down to 2, giving 2000x1500. The width and height only
            // steer the sample size; the returned square is not resized to them.
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            Bitmap bmp = BitmapFactory.decodeFile(filePath, options);
            if (bmp != null) {
                // Rotation runs before cropping, so the square is taken from the upright image. If
                // the orientation cannot be read, the error is logged and the unrotated bitmap is
                // kept.
                try {
                    Context context = PingerApplication.getInstance().getApplicationContext();
                    bmp = rotateIfNeeded(context, null, filePath, bmp);
                } catch (IOException e) {
                    AppLogger.getLogger().log(Level.WARNING,
                            "Failed to retrieve orientation and rotate image in cropCenterBitmap(String path, int width, int height)");
                }
            }

            Bitmap res = null;
            if (bmp != null) {
                // Crops a square whose side is min(width, height), centered on the image. A
                // 2000x1500 bitmap starts at x = 1000 - 750 = 250 and yields 1500x1500.
                if (bmp.getWidth() >= bmp.getHeight()) {
                    res = Bitmap.createBitmap(
                            bmp,
                            bmp.getWidth() / 2 - bmp.getHeight() / 2,
                            0,
                            bmp.getHeight(),
                            bmp.getHeight()
                    );
                } else {
                    res = Bitmap.createBitmap(
                            bmp,
                            0,
                            bmp.getHeight() / 2 - bmp.getWidth() / 2,
                            bmp.getWidth(),
                            bmp.getWidth()
                    );
                }
            }

            return res;
        }

        /**
         * Applies the same square crop as cropCenterFromFile to a drawable resource, without
         * rotation. inScaled is false, so density scaling does not change the pixel size that the
         * ratios are based on.
         */
        public static final Bitmap cropCenterFromResource(int resId, int width, int height) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inScaled = false;

            BitmapFactory.decodeResource(PingerApplication.getInstance().getResources(), resId, options);

            // Calculate inSampleSize
            int sampleSize = Math.min(options.outWidth / width, options.outHeight / height);

            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            Bitmap bmp = BitmapFactory.decodeResource(PingerApplication.getInstance().getResources(), resId, options);

            Bitmap res = null;
            if (bmp != null) {
                if (bmp.getWidth() >= bmp.getHeight()) {
                    res = Bitmap.createBitmap(
                            bmp,
                            bmp.getWidth() / 2 - bmp.getHeight() / 2,
                            0,
                            bmp.getHeight(),
                            bmp.getHeight()
                    );
                } else {
                    res = Bitmap.createBitmap(
                            bmp,
                            0,
                            bmp.getHeight() / 2 - bmp.getWidth() / 2,
                            bmp.getWidth(),
                            bmp.getWidth()
                    );
                }
            }

            return res;
        }

        /**
         * Fits the bitmap inside the box while keeping its aspect ratio, by taking the smaller
         * scale. For example, 800x400 into 200x200 gives min(0.25, 0.5) = 0.25, which is 200x100.
         * With recycle set, the input is recycled and must not be used afterwards. Null input
         * returns null.
         */
        public static Bitmap scaleToFit(Bitmap bitmap, int maxWidth, int maxHeight, boolean recycle) {
            if (bitmap==null) return null;

            float scale = Math.min(((float) maxWidth / bitmap.getWidth()), ((float) maxHeight / bitmap.getHeight()));

            Bitmap newBitmap = Bitmap.createScaledBitmap(
                    bitmap,
                    (int) (bitmap.getWidth() * scale),
                    (int) (bitmap.getHeight() * scale),
                    true);

            if (recycle) {
                bitmap.recycle();
            }

            return newBitmap;
        }

        /**
         * Encodes at JPEG quality 100; a null bitmap gives an empty array rather than null.
         */
        public static byte[] toJpegBytes(Bitmap bitmap) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            }
            return stream.toByteArray();
        }

        /**
         * Draws an opaque circle, then draws the source with SRC_IN, so only pixels inside the
         * circle survive and the corners stay transparent. The diameter is the shorter side, and
         * the source square is centered: a 300x200 bitmap uses diameter 200 and source columns 50
         * to 250.
         */
        public static Bitmap makeCircle(Bitmap bitmap){
            int diameter = bitmap.getWidth() > bitmap.getHeight() ? bitmap.getHeight() : bitmap.getWidth();

            Bitmap output = Bitmap.createBitmap(diameter,
                    diameter, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            final Paint paint = new Paint();
            Rect originalBitmapRect = new Rect(bitmap.getWidth()/2 - diameter/2,
                    bitmap.getHeight()/2 - diameter/2,
                    bitmap.getWidth()/2 - diameter/2 + diameter,
                    bitmap.getHeight()/2 - diameter/2 + diameter);
            Rect circleBitmapRect = new Rect(0,0,diameter,diameter);

            paint.setAntiAlias(true);

            canvas.drawARGB(0, 0, 0, 0);
            // The circle's colour does not show in the result. Under SRC_IN, only the circle's
            // coverage, softened at the edge by anti-aliasing, decides where the source appears.
            paint.setColor(0xff424242);
            canvas.drawCircle(diameter/2,
                    diameter/2,
                    diameter/2,
                    paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, originalBitmapRect, circleBitmapRect, paint);

            return output;
        }

        /**
         * Applies the same circle mask as makeCircle, with the centering offset computed as half
         * the leftover length on each axis.
         */
        public static Bitmap cropToCircle(Bitmap squareBitmap) {

            Bitmap bitmap = squareBitmap;

            int diameter;

            diameter = bitmap.getWidth() > bitmap.getHeight() ? bitmap.getHeight() : bitmap.getWidth();

            int offsetX = (bitmap.getWidth() - diameter) / 2;
            int offsetY = (bitmap.getHeight() - diameter) / 2;

            final Bitmap output = Bitmap.createBitmap(diameter,
                    diameter, Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(output);

            final Paint paint = new Paint();
            final Rect rect = new Rect(offsetX,
                    offsetY,
                    offsetX + diameter,
                    offsetY + diameter);
            final Rect rectF = new Rect(0,0,diameter,diameter);

            paint.setAntiAlias(true);

            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(0xff424242);
            canvas.drawCircle(diameter/2,
                    diameter/2,
                    diameter/2,
                    paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rectF, paint);

            return output;
        }

        /**
         * Downsamples by the width ratio, then scales exactly to toWidth, taking the height from
         * the original aspect ratio. For example, 3000x2000 at 600 wide samples by 5, which the
         * decoder rounds down to 4, giving 750x500; that is then scaled to 600x400. A zero toWidth
         * makes the ratio division throw, and an undecodable file returns null.
         */
        public static Bitmap scaleFileToWidth(String filePath, int toWidth) {
            // first decode bounds only, so we can get the real dimensions
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);

            int widthRatio = options.outWidth / toWidth;
            options.inJustDecodeBounds = false;
            options.inSampleSize = widthRatio;

            int newHeight = (int)(((float)options.outHeight * toWidth) / options.outWidth);

            Bitmap sourceBitmap = BitmapFactory.decodeFile(filePath, options);
            if (sourceBitmap != null) {
                sourceBitmap = Bitmap.createScaledBitmap(sourceBitmap, toWidth, newHeight, false);
            }

            return sourceBitmap;
        }

        /**
         * Sets the width exactly while keeping the aspect ratio, without filtering: 1000x500 at
         * 300 wide gives 300x150.
         */
        public static Bitmap scaleToWidth(Bitmap sourceBitmap, int toWidth) {
            int newHeight = (int)(((float)sourceBitmap.getHeight() * toWidth) / sourceBitmap.getWidth());

            Bitmap scaledBitmap = sourceBitmap;
            if (scaledBitmap != null) {
                scaledBitmap = Bitmap.createScaledBitmap(scaledBitmap, toWidth, newHeight, false);
            }

            return scaledBitmap;
        }

        /**
         * Maps only the three pure rotation EXIF values to degrees; normal, missing and mirrored
         * orientations give 0. ExifInterface throws IOException when the file cannot be read, and
         * that exception propagates to the caller.
         */
        private static int readExifRotation(String imagePath) throws IOException {
            ExifInterface exif = new ExifInterface(imagePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int degrees = 0;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degrees = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degrees = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degrees = 270;
            }
            return degrees;
        }

        /**
         * Reads the orientation column of the first row from the content resolver. A null cursor
         * or a result with no rows gives 0, and the finally block closes the cursor on every path.
         */
        public static int readOrientationFromUri(Context context, Uri uri){
            String[] orientationColumn = {MediaStore.Images.Media.ORIENTATION};
            Cursor cur = null;
            try {
                cur = context.getContentResolver().query(uri, orientationColumn, null, null, null);
                if (cur != null && cur.moveToFirst()) {
                    return cur.getInt(0);
                }
            }finally {
                IoUtils.DbUtils.close(cur);
            }

            return 0;
        }

        /**
         * Looks for a rotation in this order: the EXIF tags in the file, then the orientation
         * stored for imageUri (or for the path parsed as a URI when imageUri is null), and finally
         * the path URI if imageUri gave 0. So the path URI is queried once when imageUri is null,
         * and only as a second lookup otherwise.
         */
        public static Bitmap rotateIfNeeded(Context context,  Uri imageUri, String imagePath, Bitmap sourceBitmap) throws IOException {
            Assertions.check(DebugFlags.enabled && imagePath != null, "Image path should be not null");

            if (sourceBitmap == null) {
                return null;
            }

            int rotation = BitmapUtil.readExifRotation(imagePath);
            if (rotation == 0){
                // Without EXIF orientation, fall back to the orientation stored for the content.
                Uri uri = Uri.parse(imagePath);

                rotation = BitmapUtil.readOrientationFromUri(context, imageUri != null ? imageUri : uri);

                if (rotation == 0 && imageUri != null){
                    rotation = BitmapUtil.readOrientationFromUri(context, uri);
                }
            }

            sourceBitmap = BitmapUtil.rotateBitmap(sourceBitmap, rotation);

            return sourceBitmap;
        }

        /**
         * Rotates through a Matrix with filtering; 90 or 270 degrees swap the sides, so 400x300
         * becomes 300x400. A rotation of zero returns the same instance without copying.
         */
        public static Bitmap rotateBitmap(Bitmap sourceBitmap, int rotation) {
            if (rotation != 0) {
                Matrix matrix = new Matrix();
                matrix.preRotate(rotation);
                sourceBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);
            }

            return sourceBitmap;
        }

        public static Bitmap viewToBitmap(View view) {
            return viewToBitmapWithLayout(view, false);
        }

        /**
         * Allocates a bitmap the size of the view's last measurement and draws the view into it.
         * The view must already be measured, and a zero measured size makes createBitmap throw.
         */
        public static Bitmap viewToBitmapWithLayout(View view, boolean skipLayout) {
            Bitmap bitmap = createBitmapSafe(
                    view.getMeasuredWidth(),
                    view.getMeasuredHeight()
            );

            return drawViewIntoBitmapWithLayout(view, bitmap, skipLayout);
        }

        /**
         * Zero or negative sizes make createBitmap throw IllegalArgumentException, which is not
         * caught; only OutOfMemoryError leads to a retry.
         */
        public static Bitmap createBitmapSafe(int width, int height) {
            Bitmap bitmap = null;
            boolean collected = false;
            // The loop normally exits through break after the first successful allocation; the
            // while condition matters only on the retry path.
            do {
                try{
                    bitmap = Bitmap.createBitmap(
                            width,
                            height,
                            Bitmap.Config.ARGB_8888
                    );
                    break;
                }catch(OutOfMemoryError oomE){
                    // One retry after a collection; a bitmap that still does not fit fails as
                    // createBitmap does.
                    if (collected) throw oomE;
                    collected = true;
                    System.gc();
                }
            }while(bitmap == null);

            return bitmap;
        }

        public static Bitmap drawViewIntoBitmap(View view, Bitmap bitmap) {
            return drawViewIntoBitmapWithLayout(view, bitmap, false);
        }

        public static Bitmap drawViewIntoBitmapWithLayout(View view, Bitmap bitmap, boolean skipLayout) {
            Assertions.check(DebugFlags.enabled && view.getMeasuredHeight() > 0, "view must be measured before using this method");
            Assertions.check(DebugFlags.enabled && ((bitmap.getHeight() == view.getMeasuredHeight()) && (bitmap.getWidth() == view.getMeasuredWidth())), "sizes must match in order to reuse the bitmap");
            // Erasing to transparent means a reused bitmap shows nothing from an earlier drawing.
            bitmap.eraseColor(Color.TRANSPARENT);
            Canvas canvas = new Canvas(bitmap);
            // requestLayout is true when layout is to be skipped. The layout call below therefore
            // runs only when skipLayout is false and the view's params are not MATCH_PARENT on
            // both axes.
            boolean requestLayout = skipLayout || !needsRelayout(view);
            if (!requestLayout) {
                view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            }
            view.draw(canvas);
            return bitmap;
        }

        /**
         * Returns false only when the view has layout params and both width and height are
         * MATCH_PARENT. Missing params, or any WRAP_CONTENT or fixed size, return true.
         */
        private static boolean needsRelayout(View view) {
            boolean wrapContentW = view.getLayoutParams() != null ? view.getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT : false;
            boolean wrapContentH = view.getLayoutParams() != null ? view.getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT : false;
            boolean matchContentW = view.getLayoutParams() != null ? view.getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT : false;
            boolean matchContentH = view.getLayoutParams() != null ? view.getLayoutParams().height == ViewGroup.LayoutParams.MATCH_PARENT : false;
            boolean needRelayout = !(!wrapContentW && !wrapContentH && matchContentH && matchContentW);
            boolean parentNeedLayout = false;
            if (view.getParent() != null) {
                // the parent's layout is never checked
                if (false) {
                    parentNeedLayout = needsRelayout((View) view.getParent());
                }
            }
            return needRelayout || parentNeedLayout;
        }

        /**
         * Saves at JPEG quality 100 through saveBitmap.
         */
        public static void saveJpeg(Bitmap bitmap, String path) {
            saveBitmap(bitmap, path, Bitmap.CompressFormat.JPEG, 100);
        }

        /**
         * Writes only when external storage is mounted; otherwise it returns without writing or
         * logging. The path is split at its last slash, so "/x/y/pic.jpg" gives the directory
         * "/x/y/" and the name "pic.jpg". Missing directories are created first. A file that
         * cannot be opened is logged, and nothing is written.
         */
        public static void saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
            Assertions.check(DebugFlags.enabled && bitmap != null, "bitmap cannot be null");
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                FileOutputStream out = null;
                try {
                    String fileName = path.substring(path.lastIndexOf("/") + 1);
                    String dirPath = path.substring(0, path.lastIndexOf("/") + 1);

                    File dir = new File(dirPath);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    File file = new File(dir, fileName);
                    out = new FileOutputStream(file);
                    bitmap.compress(format, quality, out);
                } catch (FileNotFoundException e) {
                    AppLogger.getLogger().log(Level.SEVERE, "file not found exception: " + e);
                } finally {
                    try {
                        if (out != null)
                            out.close();
                    } catch (IOException e) {
                        AppLogger.getLogger().log(Level.SEVERE, "could not close stream: " + e);
                    }
                }
            }
        }
    }

    /**
     * Looks up the typeface for the font id from the shared FontManager and applies it to the
     * view.
     */
    public static void applyTypeface(TextView textView, int customFontId) {
        FontManager fetcher = FontManager.getInstance();
        textView.setTypeface(fetcher.getTypefaceByFont(customFontId));
    }

    /**
     * StateListDrawable returns the first entry whose states match, so the empty state set is
     * added last as the fallback. The pressed state uses the selected drawable, while focused and
     * selected share the text entry background. The drawables come from the application's
     * resources, not from an activity theme.
     */
    public static StateListDrawable createEditTextBackground() {
        Context context = PingerApplication.getInstance();
        Resources res = context.getResources();

        StateListDrawable editTextBackground = new StateListDrawable();
        //normal state
        int editTextBackgroundId = R.drawable.edittext_normal;
        // 	selected state
        int editTextBackgroundSelectedId = R.drawable.edittext_selected;
        //	focused state
        int conversationTextEntryBackgroundId = R.drawable.conversation_text_entry_background;

        editTextBackground.addState(new int[]{android.R.	attr.state_pressed}, res.getDrawable(editTextBackgroundSelectedId));
        editTextBackground.addState(new int[]{android.R.attr.state_focused}, res.getDrawable(conversationTextEntryBackgroundId));
        editTextBackground.addState(new int[]{android.R.attr.state_selected}, res.getDrawable(conversationTextEntryBackgroundId));
        editTextBackground.addState(new int[]{}, res.getDrawable(editTextBackgroundId));

        return editTextBackground;
    }

    public static class ScreenshotHelper {
        /**
         * Measures the view at an exact pixel size on both axes, lays it out at that size and
         * draws it. So 48 dp at density 2 gives a 96x96 bitmap, whatever the view's layout params
         * say.
         */
        public static Bitmap createSquareViewBitmap(View view, int sizeDp) {
            int size = ScreenUtil.dpToPx(sizeDp);
            int widthSpec = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
            view.measure(widthSpec, heightSpec);
            Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.layout(0, 0, size, size);
            view.draw(canvas);
            return bitmap;
        }

        /**
         * Writes into the named directory under external storage, creating the directory when it
         * is missing. Returns null when storage is not mounted. A failure to open the file is
         * logged rather than thrown.
         */
        public static File saveScreenshot(Bitmap bitmap, Bitmap.CompressFormat format, int quality, String directoryName,
                String fileName) {
            File file = null;
            FileOutputStream stream = null;
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                try {
                    File directory = new File(getDirectoryPath(directoryName));
                    if (!directory.exists()) {
                        directory.mkdirs();
                    }
                    file = new File(getFilePath(directoryName, fileName));
                    stream = new FileOutputStream(file);
                    bitmap.compress(format, quality, stream);
                    AppLogger.getLogger().info("Share: ScreenShot: " + file.getAbsolutePath());
                } catch (FileNotFoundException e) {
                    AppLogger.getLogger().severe("Share: error occurred whilst generating screen shot: " + e);
                } finally {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            AppLogger.getLogger().warning("Share: could not close stream: " + e);
                        }
                    }
                }
            }
            return file;
        }

        /**
         * Returns null when storage is not mounted, matching saveScreenshot's own check. Otherwise
         * it joins the external storage root, the directory name and the file name with the
         * platform separator.
         */
        public static String getFilePath(String directoryName, String fileName) {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                return getDirectoryPath(directoryName) + File.separator + fileName;
            }
            return null;
        }

        private static String getDirectoryPath(String directoryName) {
            return Environment.getExternalStorageDirectory() + File.separator + directoryName;
        }
    }

    public static class LogReporter {
        /**
         * Flushes the logger into the temporary log file, reads the file back and sends its
         * content as the body of a DebugInfoEmailRequest. Any failure, including a missing file,
         * is logged, and nothing is sent.
         */
        public static void sendLogs(String recipient, String subject) {
            FileInputStream fileStream = null;
            DataInputStream dataStream = null;
            try {
                AppLogger.getLogger().writeToFile(PingerApplication.getInstance().getTemporaryLogFileName());
                File logFile = new File(PingerApplication.getInstance().getTemporaryLogFileName());
                fileStream = new FileInputStream(logFile);
                dataStream = new DataInputStream(fileStream);
                byte[] content;
                // only the last 128 KB of the log are sent
                if (logFile.length() > 131072L) {
                    // For a 200000-byte log, 68928 bytes are skipped and the remaining 131072 are
                    // read.
                    dataStream.skipBytes((int) logFile.length() - 131072);
                    content = new byte[131072];
                } else {
                    content = new byte[(int) logFile.length()];
                }
                dataStream.readFully(content);
                // The bytes are decoded into a String with the platform default charset.
                new DebugInfoEmailRequest(recipient, subject, new String(content), false).send();
            } catch (Exception e) {
                AppLogger.getLogger().severe("Error caught" + e.getMessage());
            } finally {
                // Each stream is closed in its own try, so a failure closing one does not skip the
                // other.
                if (fileStream != null) {
                    try {
                        fileStream.close();
                    } catch (IOException e) {
                        AppLogger.getLogger().severe("Close exception");
                    }
                }
                if (dataStream != null) {
                    try {
                        dataStream.close();
                    } catch (IOException e) {
                        AppLogger.getLogger().severe("Close exception");
                    }
                }
            }
        }
    }

    /**
     * Reads message rows by fixed column index, so the cursor must already be positioned on a row
     * with the expected column order.
     */
    public static class MessageCursorHelper {
        /**
         * Parses the JSON in column 20 with the parser registered for the content type named in
         * column 21. It does so only when that type's supported version is at least the row's
         * version in column 22; a row with version 3 for a type that supports 2 returns null.
         * Malformed JSON is logged and also returns null.
         */
        public static MediaTypeSource parseRichMedia(Cursor cursor) {
            String contentTypeName = cursor.getString(21);
            int version = cursor.getInt(22);
            ContentType contentType = ContentType.fromString(contentTypeName);
            if (contentType.getSupportedVersion() >= version) {
                String json = cursor.getString(20);
                try {
                    return ParserRegistry.getParser(contentType).fromJson(new JSONObject(json), version);
                } catch (JSONException e) {
                    AppLogger.getLogger().logException(Level.SEVERE, e);
                    return null;
                }
            }
            return null;
        }

        /**
         * Only the first parsed action is used. It is returned as parsed.
         */
        public static Action getFirstAction(Cursor cursor) {
            String actionsJson = cursor.getString(17);
            Action action = null;
            // Null or empty JSON, a null parse result and an empty list all give null.
            if (!TextUtils.isEmpty(actionsJson)) {
                List<Action> actions = Action.parseList(actionsJson);
                if (actions != null && actions.size() > 0) {
                    action = actions.get(0);
                }
            }
            return action;
        }

        /**
         * Parses column 27 and returns true only for a CONSUMED response whose flag is set. Any
         * other type, a null result or malformed JSON gives false.
         */
        public static boolean isConsumed(Cursor cursor) {
            try {
                Action media = ResponseParser.parseResponse(cursor.getString(27));
                return media != null && media.getType() == Action.ActionType.CONSUMED
                        ? ((ConsumedResponse) media).isConsumed() : false;
            } catch (JSONException e) {
                AppLogger.getLogger().logException(Level.SEVERE, e);
                return false;
            }
        }

        /**
         * The first media object of column 17 (media_urls), or null when there is none.
         */
        public static RichMediaMessage readMedia(Cursor cursor) {
            String media = cursor.getString(17);
            List<MediaObject> objects = TextUtils.isEmpty(media) ? null : MediaObject.fromJsonArray(media);
            return objects != null && objects.size() > 0 ? (RichMediaMessage) objects.get(0) : null;
        }

        /**
         * Mirrors isConsumed for the ANIMATED type and returns the media's isWasAnimated value.
         */
        public static boolean isAnimated(Cursor cursor) {
            try {
                Action media = ResponseParser.parseResponse(cursor.getString(27));
                return media != null && media.getType() == Action.ActionType.ANIMATED
                        ? ((AnimatedMedia) media).isWasAnimated() : false;
            } catch (JSONException e) {
                AppLogger.getLogger().logException(Level.SEVERE, e);
                return false;
            }
        }
    }

    public static class ConversationHelper {
        /**
         * Maps the direction code to a string resource. Direction 400 with status 203 gives
         * R.string.incoming_missed, 400 otherwise gives R.string.incoming_call, and 401 gives
         * R.string.outgoing_call. Any other direction fails Checks.verify and returns -1, which
         * callers must not pass to getString.
         */
        public static int getCallDirectionText(int direction, int status) {
            switch (direction) {
                case 400:
                    if (status == 203) {
                        return R.string.incoming_missed;
                    }
                    return R.string.incoming_call;
                case 401:
                    return R.string.outgoing_call;
                default:
                    Checks.verify(false, "unknown call direction: " + direction);
                    return -1;
            }
        }

        /**
         * Copies a file into the public media directory only when external storage is mounted and
         * no file of that name exists there yet, then asks the media scanner to index the copy.
         * When the path contains "._", two more characters are dropped from the name, so
         * "/cache/._pic.jpg" is copied as "pic.jpg".
         */
        public static void copyToPublicStorage(String path) {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String fileName = path.substring(path.lastIndexOf("/") + 1
                        + (path.lastIndexOf("._") > -1 ? "._".length() : 0));
                File directory = new File(StoragePaths.publicMediaDirectory);
                if (!directory.exists()) {
                    directory.mkdirs();
                }
                File target = new File(directory, fileName);
                if (!target.exists()) {
                    IoUtils.FileUtils.copyFile(new File(path), target);
                    MediaScannerConnection.scanFile(PingerApplication.getInstance(),
                            new String[]{target.getAbsolutePath()}, null, null);
                }
            }
        }

        // A timestamp is shown when at least 10 minutes passed since the previous regular message.
        public static boolean shouldShowTimestamp(Cursor cursor) {
            int position = cursor.getPosition();
            if (position == 0) {
                return true;
            }
            // The cursor walks back to the nearest earlier row whose column 29 is empty. With no
            // such row, previousTime stays 0 and the result is true. For example, times of 1000000
            // and 500000 differ by 500000 ms, which is under 600000, so no timestamp is shown.
            long currentTime = cursor.getLong(7);
            long previousTime = 0L;
            while (cursor.moveToPrevious()) {
                if (TextUtils.isEmpty(cursor.getString(29))) {
                    previousTime = cursor.getLong(7);
                    break;
                }
            }
            // moveToPosition puts the cursor back on the starting row even when moveToPrevious ran
            // off the front, so the caller's position is unchanged afterwards.
            boolean moved = cursor.moveToPosition(position);
            Checks.verify(DebugFlags.enabled && moved, "Cannot move cursor to next");
            return currentTime - previousTime >= 600000L;
        }

        /**
         * The overloads fill in defaults down the chain: no group id, the address treated as a
         * phone number rather than a username, and an unread count of -1, which adds no unread
         * extra.
         */
        public static Intent createConversationIntent(Context context, String name, long threadId, String address) {
            return createConversationIntent(context, name, threadId, null, address);
        }

        public static Intent createConversationIntent(Context context, String name, long threadId, String groupId,
                String address) {
            return createConversationIntent(context, name, threadId, groupId, address, false);
        }

        public static Intent createConversationIntent(Context context, String name, long threadId, String groupId,
                String address, boolean isUsername) {
            return createConversationIntent(context, name, threadId, groupId, address, isUsername, -1);
        }

        /**
         * Targets the launch screen from the applet configuration and stores the address under a
         * key chosen by the configured contact type: phoneNumber or username for PHONE,
         * instagram_network_id for INSTAGRAM and userID for USER_ID. The group and name extras are
         * added only when non-empty, and unreadMessagesCount only when it is zero or more.
         */
        public static Intent createConversationIntent(Context context, String name, long threadId, String groupId,
                String address, boolean isUsername, int unreadCount) {
            Assertions.check(DebugFlags.enabled && threadId >= 0L, "thread id should be valid!");
            Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(address), "address is empty!");
            Intent intent = new Intent(context,
                    PingerApplication.getInstance().getAppletConfig().getLaunchScreen());
            intent.putExtra("back_button_badge_visible", true);
            intent.putExtra("threadId", threadId);
            if (!TextUtils.isEmpty(groupId)) {
                Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(groupId),
                        "group conversations must always have a name!");
                intent.putExtra("is_group", true);
                intent.putExtra("groupId", groupId);
            }
            if (!TextUtils.isEmpty(name)) {
                intent.putExtra("name", name);
            }
            if (PingerApplication.getInstance().getAppletConfig().getContactType() == ContactType.PHONE) {
                if (isUsername) {
                    intent.putExtra("username", address);
                } else {
                    intent.putExtra("phoneNumber", address);
                }
            } else if (PingerApplication.getInstance().getAppletConfig().getContactType()
                    == ContactType.INSTAGRAM) {
                intent.putExtra("instagram_network_id", address);
            } else if (PingerApplication.getInstance().getAppletConfig().getContactType()
                    == ContactType.USER_ID) {
                intent.putExtra("userID", address);
            } else {
                Checks.verify(DebugFlags.enabled, "Unknown registration type");
            }
            if (unreadCount > -1) {
                intent.putExtra("unreadMessagesCount", unreadCount);
            }
            return intent;
        }

        /**
         * Returns column 5 as the name. When it is empty and fallBackToAddress is set, column 24
         * is normalized and formatted as a phone number instead. Without the fallback, an empty or
         * null name is returned as it is.
         */
        public static String getDisplayName(Cursor cursor, boolean fallBackToAddress) {
            String name = cursor.getString(5);
            return fallBackToAddress && TextUtils.isEmpty(name)
                    ? IoUtils.AvatarLoader.formatPhoneNumber(IoUtils.AvatarLoader.normalize(cursor.getString(24)), true) : name;
        }
    }

    public static final class EmailValidator {
        /**
         * Matches the "display name <address>" form, where the name is either quoted or free of
         * angle brackets and quotes; group 2 is the address inside the brackets.
         */
        private static final Pattern nameEmailPattern = Pattern.compile("\\s*(\"[^\"]*\"|[^<>\"]+)\\s*<([^<>]+)>\\s*");
        private static final Pattern emailPattern = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");

        /**
         * When the input has the name-and-brackets form, only the bracketed part is checked
         * against emailPattern; otherwise the whole string must match.
         */
        public static boolean isValidEmail(String email) {
            if (TextUtils.isEmpty(email)) {
                return false;
            }

            String extractedEmail = extractAddress(email);

            return emailPattern.matcher(extractedEmail).matches();
        }

        private static String extractAddress(String nameEmail) {
            Matcher m = nameEmailPattern.matcher(nameEmail);
            if (m.matches()) {
                return m.group(2);
            }
            return nameEmail;
        }
    }

    public static final class NameUtil {
        /**
         * Each call starts a new thread running a fresh AddAppContactTask, and the method below
         * does the same with RemoveAppContactTask. Neither method waits for its thread.
         */
        public static void startFirstBackgroundTask() {
            new Thread(new AddAppContactTask()).start();
        }

        public static void startSecondBackgroundTask() {
            new Thread(new RemoveAppContactTask()).start();
        }

        /**
         * Adds a single space only when both parts are non-empty. ("Ann", "Lee") gives "Ann Lee",
         * ("Ann", null) gives "Ann", and two empty parts give an empty string.
         */
        public static final String joinNames(String firstName, String lastName) {
            String name = "";
            if (!TextUtils.isEmpty(firstName)) {
                name += firstName;
            }

            if (!TextUtils.isEmpty(lastName)) {
                if (!TextUtils.isEmpty(name)) {
                    name += " ";
                }
                name += lastName;
            }
            return name;
        }

        /**
         * Returns "?" for null, empty, blank or all-digit names. Otherwise it uppercases the first
         * letter of the first and last space-separated words, so " mary ann lee " gives "ML" and
         * "cher" gives "C". Because the name is trimmed first, neither the first nor the last
         * split part is empty, since split drops trailing empty strings.
         */
        public static final String getInitials(String displayName) {
            if (TextUtils.isEmpty(displayName)) {
                return "?";
            }
            displayName = displayName.trim();

            if (TextUtils.isEmpty(displayName)) {
                return "?";
            }

            String firstName = "";
            String lastName = "";
            boolean isNumber = IoUtils.AvatarLoader.isAllDigits(displayName);
            if (!isNumber) {
                String[] nameParts = displayName.split(" ");
                if(nameParts.length <= 1){
                    firstName = displayName.substring(0,1);
                }else{

                    firstName = nameParts[0].substring(0,1);
                    lastName = nameParts[nameParts.length - 1].substring(0,1);
                }
            } else {
                firstName = "?";
            }

            String initials = "";
            initials += firstName.toUpperCase();
            initials += lastName.toUpperCase();

            return initials;
        }

        /**
         * Splits at the last space after trimming. "Mary Ann Lee" gives ("Mary Ann", "Lee"),
         * "Cher" gives ("Cher", ""), and null or empty input gives two empty strings.
         */
        public static final Pair<String, String> splitNameParts(String name) {
            String firstTileText = "";
            String secondTileText = "";

            if (!TextUtils.isEmpty(name)) {
                String trimName = name.trim();
                int lastSpaceIndex = trimName.lastIndexOf(" ");

                if (lastSpaceIndex > 0) {
                    firstTileText = trimName.substring(0, lastSpaceIndex);
                    secondTileText = trimName.substring(lastSpaceIndex).trim();
                } else {
                    firstTileText = trimName;
                }

            }

            return new Pair<>(firstTileText, secondTileText);
        }
    }

    public static final class DigitsValidator {
        /**
         * Character.isDigit also accepts digits from other scripts, not only ASCII 0 to 9.
         */
        public static boolean isAllDigits(String str) {
            // If the string is empty, then return false
            if (TextUtils.isEmpty(str)) {
                return false;
            }

            for (int i = 0; i < str.length(); i++) {
                if (!Character.isDigit(str.charAt(i))) {
                    return false;
                }
            }

            return true;
        }
    }

    public static final class SplashNavigator {
        /**
         * When the shared AuthorizationManager reports no authorization in progress, the instance
         * is destroyed and a new one is started with the activity; otherwise the current one is
         * resumed. This variant passes a new EmptyAuthorizationListener instead of a caller's
         * listener.
         */
        public static void launchWithSplash(Activity context) {
            final boolean isInitialInitdDone = AuthorizationManager.getInstance().isInProgress();

            AuthorizationManager.AuthorizationListener listener = new EmptyAuthorizationListener();

            if (!isInitialInitdDone) {
                AppLogger.getLogger().log(Level.INFO, "User is not authenticated, need to show splash for initial init");
                AuthorizationManager.destroyInstance();
                AuthorizationManager.getInstance().start(context, listener);
            } else {
                AppLogger.getLogger().log(Level.INFO, "User is not authenticated, initial init was done, skipping splash screen");
                AuthorizationManager.getInstance().resume(context, listener);
            }
        }

        /**
         * Makes the same start-or-resume decision as launchWithSplash, with the listener supplied
         * by the caller.
         */
        public static void launchWithListener(Activity context, AuthorizationManager.AuthorizationListener listener) {
            final boolean isInitialInitdDone = AuthorizationManager.getInstance().isInProgress();

            if (!isInitialInitdDone) {
                AppLogger.getLogger().log(Level.INFO, "User is not authenticated, need to show splash for initial init");
                AuthorizationManager.destroyInstance();
                AuthorizationManager.getInstance().start(context, listener);
            } else {
                AppLogger.getLogger().log(Level.INFO, "User is not authenticated, initial init was done, skipping splash screen");
                AuthorizationManager.getInstance().resume(context, listener);
            }
        }
    }

    public static class FacebookHelper {
        /**
         * Inserts the id into the picture path unencoded and appends height, then width, only when
         * they are nonzero. A fixed migration_overrides parameter follows, which the builder
         * encodes as a query value.
         */
        public static String buildPictureUrl(String facebookId, int width, int height) {
            Uri.Builder builder = new Uri.Builder().encodedPath(String.format("https://graph.facebook.com/%s/picture", facebookId));
            if (height != 0) {
                builder.appendQueryParameter("height", String.valueOf(height));
            }

            if (width != 0) {
                builder.appendQueryParameter("width", String.valueOf(width));
            }

            builder.appendQueryParameter("migration_overrides", "{october_2012:true}");

            return builder.toString();
        }

        /**
         * Reads the first object of the "data" array; a null response, or a missing or empty
         * array, gives null. Missing string fields become empty strings, and a missing uid becomes
         * 0, through optString and optLong. The birthday must parse as MM/dd/yyyy; otherwise a
         * ParseException is logged, and the whole result is null.
         */
        public static FacebookLoginUserInfo parseUserProfile(JSONObject response) {
            if (response == null) {
                return null;
            }

            FacebookLoginUserInfo userInfoData = new FacebookLoginUserInfo();

            try {
                JSONArray array = response.getJSONArray("data");
                JSONObject json = (JSONObject)array.get(0);

                String bDayString = json.optString("birthday_date");
                SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");

                //EMAIL
                userInfoData.setEmail(json.optString("email"));
                // FIRST NAME
                userInfoData.setFirstName(json.optString("first_name"));
                // FULL NAME
                userInfoData.setFullName(json.optString("name"));
                // LAST NAME
                userInfoData.setLastName(json.optString("last_name"));

                // SEX
                userInfoData.setSex(json.optString("sex"));

                // USER ID
                userInfoData.setUserId(json.optLong("uid"));

                // BIRTH DAY
                userInfoData.setBirthDate(formatter.parse(bDayString).getTime());

                try{
                    // ZIP CODE
                    JSONObject location = json.getJSONObject("current_location");
                    userInfoData.setZipCode(location.getString("zip"));
                }catch(JSONException e){
                    // A missing location only leaves the zip code unset.
                }

                return userInfoData;
            } catch (ParseException e) {
                AppLogger.getLogger().logException(Level.SEVERE, e);
            } catch (JSONException e) {
                AppLogger.getLogger().logException(Level.SEVERE, e);
            }

            return null;
        }
    }

    /**
     * A clickable span that forwards clicks to a View.OnClickListener and turns off the default
     * underline, so linkifyWithUnderline decides the underlining separately.
     */
    public static class LinkSpan extends ClickableSpan {

        private View.OnClickListener clickListener;

        public LinkSpan(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            clickListener.onClick(widget);
        }

        /**
         * Links the range with the underline turned on.
         */
        public static void linkify(TextView textView, CharSequence text, int start, int end, View.OnClickListener clickListener, int colorRes) {
            linkifyWithUnderline(textView, text, start, end, clickListener, colorRes, true);
        }

        /**
         * Applies the click span, an optional UnderlineSpan and a colour span from start to end,
         * then sets the text on the view. LinkMovementMethod is installed only when it is missing
         * and links are clickable, because ClickableSpan receives clicks through that movement
         * method. start and end must lie within the text, or setSpan throws.
         */
        public static void linkifyWithUnderline(TextView textView, CharSequence text, int start, int end, View.OnClickListener clickListener, int colorRes, boolean hasUnderline) {
            SpannableString spannable = SpannableString.valueOf(text);
            spannable.setSpan(new LinkSpan(clickListener), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (hasUnderline) {
                spannable.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            spannable.setSpan(new ForegroundColorSpan(CoreApplication.getCoreInstance().getResources().getColor(colorRes)),
                    start, end, 0);
            textView.setText(spannable);
            if (!(textView.getMovementMethod() instanceof LinkMovementMethod) && textView.getLinksClickable()) {
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    public static class CameraUtil {
        /**
         * Returns true when the device declares either the back-camera feature or the any-camera
         * feature.
         */
        public static boolean hasCamera() {
            final Context context = CoreApplication.getCoreInstance();
            boolean hasCamera = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
            boolean hasAnyCamera = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);

            return hasCamera || hasAnyCamera;
        }

        /**
         * Shows a message dialog with an OK button, an empty title and no icon, under a fixed tag,
         * so a second call replaces the first dialog.
         */
        public static void showCameraMissingDialog(FragmentActivity context) {

            final FragmentManager fragmentManager = context.getSupportFragmentManager();
            final Resources resources = context.getResources();
            final String message = resources.getString(R.string.camera_does_not_exists_dialog_body);
            final DialogFragment dialogFragment = Dialog.createMessageDialogWithPositive(
                    message,
                    "", -1,
                    resources.getString(R.string.button_ok)
            );

            Dialog.showDialog(fragmentManager, dialogFragment, "tag_camera_does_not_exists_dialog");
        }
    }

    public static final class Dialog {

        /**
         * Converts the resource ids to strings; a titleResID of -1 means no title.
         */
        public static DialogFragment createAlertDialogFromResources(Context context, int messageID, int titleResID) {
            return Dialog.createMessageDialogWithIcon(
                    context.getString(messageID),
                    titleResID != -1 ? context.getString(titleResID) : null,
                    -1
            );
        }

        /**
         * These overloads pass null for any button not given, and -1 for no icon, down to
         * AlertDialogFragment.newInstance. That fragment falls back to the OK string when the
         * positive label is empty.
         */
        public static DialogFragment createMessageDialog(CharSequence message, CharSequence title) {
            return createMessageDialogWithIcon(message, title, -1);
        }

        public static DialogFragment createMessageDialogWithIcon(CharSequence message, CharSequence title, int iconId) {
            return createMessageDialogWithPositive(message, title, iconId, null);
        }

        public static DialogFragment createMessageDialogWithPositive(CharSequence message, CharSequence title, int iconId, CharSequence positiveText) {
            return createMessageDialogWithNegative(message, title, iconId, positiveText, null);
        }

        public static DialogFragment createMessageDialogWithNegative(CharSequence message, CharSequence title, int iconId, CharSequence positiveText, CharSequence negativeText) {
            return createMessageDialogWithNeutral(message, title, iconId, positiveText, negativeText, null);
        }

        public static DialogFragment createMessageDialogWithNeutral(CharSequence message, CharSequence title, int iconId, CharSequence positiveText, CharSequence negativeText, CharSequence neutralText) {
            return AlertDialogFragment.newInstance(message, title, iconId, positiveText, negativeText, neutralText);
        }

        /**
         * textLimit is unboxed, so null throws NullPointerException. The final true attaches
         * EditInputEnterListener to the edited field.
         */
        public static DialogFragment createEditInputDialogWithLimit(CharSequence title, CharSequence positiveText, CharSequence primaryFieldText, CharSequence secundaryFieldText, CharSequence hintPrimary, CharSequence hintSecundary, int inputType, Integer textLimit) {
            return EditInputDialog.newInstance(title,positiveText,null,primaryFieldText,secundaryFieldText,hintPrimary,hintSecundary,inputType, textLimit.intValue(),true);
        }

        /**
         * Progress dialogs default to the loading string and are not cancelable.
         */
        public static DialogFragment createProgressDialog(Context context) {
            return createProgressDialogCancelable(context, false);
        }

        public static DialogFragment createProgressDialogCancelable(Context context, boolean isCancelable) {
            return createProgressDialogWithText(context.getString(R.string.loading), isCancelable);
        }

        public static DialogFragment createProgressDialogFromResource(Context context, int messageId) {
            return Dialog.createProgressDialogWithText(context.getString(messageId), false);
        }

        public static DialogFragment createProgressDialogFromResourceCancelable(Context context, int messageId, boolean isCancelable) {
            return Dialog.createProgressDialogWithText(context.getString(messageId), isCancelable);
        }

        public static DialogFragment createProgressDialogWithText(String body, boolean isCancelable) {
            return ProgressDialogFragment.newInstance(body, isCancelable);
        }

        /**
         * Preselects the first item and shows no icon.
         */
        public static DialogFragment createSelectionDialogWithDefaults(CharSequence[] choices, CharSequence title, CharSequence positiveText, CharSequence negativeText) {
            return createSelectionDialog(choices, title, 0, -1, positiveText, negativeText);
        }

        public static void dismissDialog(FragmentManager fragmentManager, String tag) {
            Dialog.dismissDialogWithAnimation(fragmentManager, tag, false);
        }

        /**
         * Finds the fragment by tag and dismisses it while allowing state loss, so a call after
         * onSaveInstanceState does not throw. With disableAnimations set, its window animations
         * are cleared first, so it disappears without a transition. A null manager, or a tag with
         * no dialog fragment, does nothing.
         */
        public static void dismissDialogWithAnimation(FragmentManager fragmentManager, String tag, boolean disableAnimations) {
            if (fragmentManager == null) {
                AppLogger.getLogger().log(Level.SEVERE, "Fragment manager is null when calling dismissDialog, doing nothing");
                return;
            }

            Fragment dialogFragment = fragmentManager.findFragmentByTag(tag);
            if (dialogFragment != null && dialogFragment instanceof DialogFragment) {
                if (disableAnimations) {
                    final Window window = ((DialogFragment) dialogFragment).getDialog().getWindow();
                    window.setWindowAnimations(0);
                }
                ((DialogFragment) dialogFragment).dismissAllowingStateLoss();
            }
        }

        /**
         * Removes the tagged fragment only while it is attached to an activity that is not
         * finishing; otherwise the transaction begun above is never committed.
         */
        public static void removeDialog(FragmentManager fragmentManager, String tag) {
            if (fragmentManager == null) {
                AppLogger.getLogger().log(Level.SEVERE, "Fragment manager is null when calling removeDialog, doing nothing");
                return;
            }

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            Fragment currDialog = fragmentManager.findFragmentByTag(tag);

            // only remove if dialog is already added
            if (currDialog != null && !currDialog.isDetached() && currDialog.getActivity() != null && !currDialog.getActivity().isFinishing()) {
                fragmentTransaction.remove(currDialog);
                fragmentTransaction.commitAllowingStateLoss();
            }
        }

        /**
         * Context menus get no title and no icon.
         */
        public static DialogFragment createContextMenuDialog(CharSequence[] options) {
            return createContextMenuDialogWithTitle(options, null, -1);
        }

        public static DialogFragment createContextMenuDialogWithTitle(CharSequence[] options, CharSequence title, int icon) {
            return ContextMenuDialogFragment.newInstance(title, options, icon);
        }

        public static DialogFragment createSelectionDialog(CharSequence[] items, CharSequence title, int selectedId, int icon, CharSequence positiveName, CharSequence negativeName) {
            return SelectionDialogFragment.newInstance(title, items, selectedId, icon, positiveName, negativeName);
        }

        /**
         * The secondary field text is null, so EditInputDialog hides that field, and the editor
         * action acts on the primary field.
         */
        public static DialogFragment createEditInputDialog(CharSequence title, CharSequence positiveButtonText, CharSequence primaryFieldText, CharSequence hintPrimary, int inputType, int textLength) {
            return EditInputDialog.newInstance(title, positiveButtonText, null, primaryFieldText, null, hintPrimary,null,inputType, textLength,true);
        }

        /**
         * The neutral label is stored under the negativeText key and becomes the dialog's negative
         * button.
         */
        public static DialogFragment createEditInputDialogWithExtra(CharSequence title, CharSequence positiveButtonText, CharSequence neutralButtonText, CharSequence primaryFieldText, CharSequence hintPrimary, int inputType, int textLength) {
            return EditInputDialog.newInstance(title, positiveButtonText, neutralButtonText, primaryFieldText, null, hintPrimary,null,inputType, textLength,true);
        }

        /**
         * Calls removeDialog for the tag before adding, so a dialog already shown under that tag
         * is replaced, and the add is committed allowing state loss. The dialog is returned even
         * when the manager is null and nothing is shown.
         */
        public static DialogFragment showDialog(FragmentManager fragmentManager, DialogFragment dialog, String tag) {
            if (fragmentManager == null) {
                AppLogger.getLogger().log(Level.SEVERE, "Fragment manager is null when calling showDialog, doing nothing");
                return dialog;
            }

            removeDialog(fragmentManager, tag);

            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(dialog, tag);
            ft.commitAllowingStateLoss();

            return dialog;
        }

        /**
         * which is a DialogInterface button constant or, for list dialogs, the index of the tapped
         * item.
         */
        public interface DialogCallback {
            public void onDialogDismissed(DialogFragment dialog);

            public void onDialogButtonClicked(int which, DialogFragment dialog);

            public void onDialogCancelled(DialogFragment dialog);
        }

        /**
         * Keeps its arguments across state saves and forwards clicks, dismissals and cancels to a
         * single DialogCallback.
         */
        public abstract static class BaseDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
            private DialogCallback callback;

            /**
             * Copies the arguments into the saved state, so getSafeArguments can rebuild the
             * dialog from them after recreation.
             */
            @Override
            public void onSaveInstanceState(Bundle outState) {
                super.onSaveInstanceState(outState);
                outState.putBundle("savedArguments", getArguments());
            }

            protected Bundle getSafeArguments(Bundle savedInstanceState) {
                if (savedInstanceState != null && savedInstanceState.containsKey("savedArguments")) {
                    return savedInstanceState.getBundle("savedArguments");
                } else {
                    return getArguments();
                }
            }

            public void setCallback(DialogCallback callback) {
                this.callback = callback;
            }

            /**
             * An activity that implements DialogCallback becomes the callback only when none has
             * been set through setCallback, so a callback set before attaching takes precedence.
             */
            @Override
            public void onAttach(Activity activity) {
                super.onAttach(activity);
                if (activity instanceof DialogCallback && callback == null) {
                    callback = (DialogCallback)activity;
                }
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    callback.onDialogButtonClicked(which, this);
                }
            }

            @Override
            public void onDismiss(DialogInterface dialog) {
                super.onDismiss(dialog);

                if (callback != null) {
                    callback.onDialogDismissed(this);
                }
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                super.onCancel(dialog);
                if (callback != null) {
                    callback.onDialogCancelled(this);
                }
            }

            /**
             * Reports the result before dismissing, so the callback receives onDialogButtonClicked
             * before onDialogDismissed.
             */
            public void dismissWithResult(int which) {
                if (callback != null) {
                    callback.onDialogButtonClicked(which, this);
                }

                dismiss();
            }
        }

        /**
         * A list dialog whose item taps reach onClick with the item's index, which the callback
         * receives as which.
         */
        public final static class ContextMenuDialogFragment extends BaseDialogFragment {
            @Override
            public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
                return this.buildDialog(savedInstanceState);
            }

            private static DialogFragment newInstance(CharSequence title, CharSequence[] items, int iconResId) {
                return newInstanceWithText(title, null, items, iconResId);
            }

            private static DialogFragment newInstanceWithText(CharSequence title, CharSequence text, CharSequence[] items, int iconResId) {
                Bundle args = new Bundle();
                args.putCharSequenceArray("items", items);
                args.putCharSequence("title", title);
                args.putCharSequence("text", text);
                args.putInt("iconId", iconResId);

                ContextMenuDialogFragment fragment = new ContextMenuDialogFragment();
                fragment.setArguments(args);
                return fragment;
            }

            /**
             * An iconId of -1 means no icon. The items, title and text come from the argument
             * Bundle, and a null title or text is passed to the builder as it is.
             */
            public AlertDialog buildDialog(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                Bundle args = getSafeArguments(savedInstanceState);
                int iconResId = args.getInt("iconId");


                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                        .setTitle(args.getCharSequence("title"))
                        .setMessage(args.getCharSequence("text"))
                        .setItems(args.getCharSequenceArray("items"), this);

                if (iconResId != -1) {
                    builder.setIcon(iconResId);
                }

                return builder.create();
            }
        }

        /**
         * A single-choice list with a positive button, labelled R.string.ok by default, and an
         * optional negative button. Item taps and button taps arrive through the same onClick:
         * items as indices of 0 or more, and buttons as the negative DialogInterface constants.
         */
        public final static class SelectionDialogFragment extends BaseDialogFragment {
            @Override
            public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
                return this.buildDialog(savedInstanceState);
            }

            private static DialogFragment newInstance(CharSequence title, CharSequence[] items, int selectedId, int iconResId, CharSequence positiveButtonText, CharSequence negativeButtonText) {
                Bundle args = new Bundle();
                args.putCharSequenceArray("items", items);
                args.putCharSequence("title", title);
                args.putInt("iconId", iconResId);
                args.putInt("selectedItem", selectedId);
                args.putCharSequence("positiveButtonText", positiveButtonText);
                args.putCharSequence("negativeButtonText", negativeButtonText);

                SelectionDialogFragment fragment = new SelectionDialogFragment();
                fragment.setArguments(args);
                return fragment;
            }

            public AlertDialog buildDialog(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                Bundle args = getSafeArguments(savedInstanceState);


                final CharSequence acceptButtonName = args.getCharSequence("positiveButtonText");
                final CharSequence declineButtonName = args.getCharSequence("negativeButtonText");
                final int iconResId = args.getInt("iconId");

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                        .setTitle(args.getCharSequence("title"))
                        .setSingleChoiceItems(args.getCharSequenceArray("items"), args.getInt("selectedItem"), this)
                        .setPositiveButton(TextUtils.isEmpty(acceptButtonName) ? this.getActivity().getString(R.string.ok) : acceptButtonName, this);


                if (!TextUtils.isEmpty(declineButtonName)) {
                    builder.setNegativeButton(declineButtonName, this);
                }

                if (iconResId != -1) {
                    builder.setIcon(iconResId);
                }

                return builder.create();
            }
        }

        public final static class ProgressDialogFragment extends BaseDialogFragment {
            @Override
            public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
                return this.buildDialog(savedInstanceState);
            }

            private static DialogFragment newInstance(CharSequence message, boolean isCancelable) {
                Bundle args = new Bundle();
                args.putCharSequence("message", message);
                args.putBoolean("cancelable", isCancelable);

                ProgressDialogFragment fragment = new ProgressDialogFragment();
                fragment.setArguments(args);
                return fragment;
            }

            /**
             * Cancelability is set on the fragment rather than on the ProgressDialog, so
             * DialogFragment applies it to the dialog it shows.
             */
            public ProgressDialog buildDialog(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                Bundle args = getSafeArguments(savedInstanceState);

                ProgressDialog dialog = new ProgressDialog(getActivity());
                dialog.setMessage(args.getCharSequence("message"));

                this.setCancelable(args.getBoolean("cancelable"));

                return dialog;
            }

        }

        /**
         * A single-field input dialog that reads its arguments from keys such as primaryFieldText,
         * neutralButtonText and negativeButtonText. It wires the field's editor action to a
         * SimpleInputEnterListener that holds the fragment and the dialog.
         */
        public static class SimpleInputDialog extends BaseDialogFragment {
            private EditText inputField;

            @Override
            public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
                return this.buildDialog(savedInstanceState);
            }

            public AlertDialog buildDialog(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                Bundle args = getSafeArguments(savedInstanceState);

                CharSequence fieldText = args.getCharSequence("primaryFieldText");

                // Get button names
                final CharSequence acceptButtonName = args.getCharSequence("neutralButtonText");
                final CharSequence declineButtonName = args.getCharSequence("negativeButtonText");
                final int inputType = args.getInt("inputType");
                final int textLength = args.getInt("textLength");

                // Get custom view and its elements
                final Context context = getActivity();
                LayoutInflater inflater = LayoutInflater.from(context);
                View layout = inflater.inflate(R.layout.dialog_simple_input, null);
                inputField = (EditText) layout.findViewById(R.id.dialog_input_field_primary);
                inputField.setText(fieldText);
                inputField.setHint(args.getCharSequence("hintPrimary"));
                inputField.setInputType(inputType);

                // Places the cursor at the end of the preset text; a null text leaves the cursor
                // where it is.
                if (fieldText != null)
                    inputField.setSelection(fieldText.length());

                // A textLength of 0 or less, including a missing key, which reads as 0, leaves the
                // field without a length limit.
                if (textLength > 0) {
                    inputField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(textLength)});
                }

                final AlertDialog result = new AlertDialog.Builder(getActivity())
                        .setTitle(args.getCharSequence("title"))
                        .setNeutralButton(acceptButtonName, this)
                        .setNegativeButton(declineButtonName, this)
                        .setView(layout)
                        .create();

                inputField.setOnEditorActionListener(new SimpleInputEnterListener(this, result));

                return result;
            }
        }

        /**
         * A dialog with one or two input fields. A field whose initial text is null is hidden, and
         * the hint, input type and length limit are applied only to fields that are shown.
         */
        public static class EditInputDialog extends BaseDialogFragment {
            private EditText primaryField;
            private EditText secondaryField;
            private boolean softInputVisible;

            @Override
            public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
                return this.buildDialog(savedInstanceState);
            }

            /**
             * Stores the neutral label under the negativeText key, which buildDialog reads back
             * for the negative button.
             */
            private static DialogFragment newInstance(CharSequence title, CharSequence positiveButtonText, CharSequence neutralButtonText, CharSequence primaryFieldText, CharSequence secundaryFieldText, CharSequence hintPrimary, CharSequence hintSecundary, int inputType, int textLength, boolean editorActionPositiveButton) {
                Bundle args = new Bundle();
                args.putCharSequence("title", title);
                args.putCharSequence("positiveButtonText", positiveButtonText);
                args.putCharSequence("primaryFieldText", primaryFieldText);
                args.putCharSequence("secundaryFieldText", secundaryFieldText);
                args.putCharSequence("hintPrimary", hintPrimary);
                args.putCharSequence("hintSecundary", hintSecundary);
                args.putCharSequence("negativeText", neutralButtonText);
                args.putInt("inputType", inputType);
                args.putInt("textLength", textLength);
                args.putBoolean("editorActionPositiveButton", editorActionPositiveButton);

                EditInputDialog fragment = new EditInputDialog();
                fragment.setArguments(args);
                return fragment;
            }

            public AlertDialog buildDialog(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                Bundle args = getSafeArguments(savedInstanceState);

                CharSequence primaryText = args.getCharSequence("primaryFieldText");
                CharSequence secundaryText = args.getCharSequence("secundaryFieldText");


                // Get button names
                final CharSequence acceptButtonName = args.getCharSequence("positiveButtonText");
                final CharSequence neutralButtonName = args.getCharSequence("negativeText");
                final int inputType = args.getInt("inputType");
                final int textLength = args.getInt("textLength");
                final boolean editorActionPositiveButton = args.getBoolean("editorActionPositiveButton");

                // Get custom view and its elements
                final Context context = getActivity();
                LayoutInflater inflater = LayoutInflater.from(context);
                View layout = inflater.inflate(R.layout.dialog_change_user_field, null);
                primaryField = (EditText) layout.findViewById(R.id.dialog_input_field_primary);
                secondaryField = (EditText) layout.findViewById(R.id.dialog_input_field_secundary);

                //primary field
                if (primaryText != null){
                    primaryField.setText(primaryText);
                    primaryField.setHint(args.getCharSequence("hintPrimary"));
                    primaryField.setInputType(inputType);
                    primaryField.setSelection(primaryText.length());

                    if (textLength > 0) {
                        primaryField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(textLength)});
                    }
                }
                else{
                    primaryField.setVisibility(View.GONE);
                }

                //secondary field
                if (secundaryText != null){
                    secondaryField.setText(secundaryText);
                    secondaryField.setHint(args.getCharSequence("hintSecundary"));
                    secondaryField.setInputType(inputType);
                    secondaryField.setSelection(secundaryText.length());

                    if (textLength > 0) {
                        secondaryField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(textLength)});
                    }
                }
                else{
                    secondaryField.setVisibility(View.GONE);
                }

                //dialog builder
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                        .setTitle(args.getCharSequence("title"))
                        .setPositiveButton(acceptButtonName, this)
                        .setView(layout);
                if (!TextUtils.isEmpty(neutralButtonName)){
                    builder.setNegativeButton(neutralButtonName, this);
                }

                // The editor action goes to the secondary field when it is shown and otherwise to
                // the primary one, so the keyboard action on the last visible field triggers
                // EditInputEnterListener.
                EditText editTextField = secundaryText != null ? secondaryField : primaryField;
                if (editorActionPositiveButton && editTextField != null) {
                    editTextField.setOnEditorActionListener(new EditInputEnterListener(this));
                }

                AlertDialog alertDialog = builder.create();

                // softInputVisible is read only here, so setSoftInputVisible must be called before
                // the dialog is created for the keyboard to open with it.
                if (softInputVisible) {
                    alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                }

                return alertDialog;
            }

            /**
             * Both getters read fields that are assigned in buildDialog, so calling them before
             * the dialog is created throws NullPointerException.
             */
            public String getPrimaryText() {
                return primaryField.getText().toString();
            }

            public String getSecondaryText() {
                return secondaryField.getText().toString();
            }

            public void setSoftInputVisible() {
                softInputVisible = true;
            }
        }

        public static class AlertDialogFragment extends BaseDialogFragment {
            @Override
            public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
                return this.buildDialog(savedInstanceState);
            }

            private static DialogFragment newInstance(CharSequence message, CharSequence title, int iconResId, CharSequence positiveButtonText, CharSequence negativeButtonText, CharSequence neutralButtonText) {
                Bundle args = new Bundle();
                args.putCharSequence("message", message);
                args.putCharSequence("title", title);
                args.putInt("iconId", iconResId);
                args.putCharSequence("positiveButtonText", positiveButtonText);
                args.putCharSequence("negativeButtonText", negativeButtonText);
                args.putCharSequence("neutralButtonText", neutralButtonText);

                AlertDialogFragment fragment = new AlertDialogFragment();
                fragment.setArguments(args);
                return fragment;
            }

            /**
             * The positive button is always added, labelled R.string.ok when no text was given.
             * Negative and neutral buttons appear only with non-empty labels, and an icon of -1
             * means none.
             */
            public AlertDialog buildDialog(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                Bundle args = getSafeArguments(savedInstanceState);

                final int iconResId = args.getInt("iconId");

                final CharSequence acceptButtonName = args.getCharSequence("positiveButtonText");
                final CharSequence declineButtonName = args.getCharSequence("negativeButtonText");
                final CharSequence neutralButtonName = args.getCharSequence("neutralButtonText");

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                        .setTitle(args.getCharSequence("title"))
                        .setMessage(args.getCharSequence("message"))
                        .setPositiveButton(TextUtils.isEmpty(acceptButtonName) ?
                                this.getActivity().getString(R.string.ok) : acceptButtonName, this);



                if (iconResId != -1) {
                    builder.setIcon(iconResId);
                }

                if (!TextUtils.isEmpty(declineButtonName)) {
                    builder.setNegativeButton(declineButtonName, this);
                }

                if (!TextUtils.isEmpty(neutralButtonName)) {
                    builder.setNeutralButton(neutralButtonName, this);
                }

                return builder.create();
            }

            /**
             * The message TextView exists only once the dialog is shown, so LinkMovementMethod is
             * set here to make links in the message clickable. A dialog without a message view is
             * left unchanged.
             */
            @Override
            public void onStart() {
                super.onStart();
                TextView textView = (TextView)getDialog().findViewById(android.R.id.message);
                if (textView != null) {
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }
        }
    }
}
