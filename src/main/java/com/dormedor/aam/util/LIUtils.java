package com.dormedor.aam.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;

import com.dormedor.aam.R;

import org.xml.sax.Attributes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Static helpers shared by the framework: value checks, reflection, resources by name, streams,
 * dates and small view utilities. None of them throws checked exceptions; failures are logged and
 * give null (or 0, false, the input) instead.
 */
public class LIUtils {

    private static final String CLASSTAG = LIUtils.class.getSimpleName();

    public enum LIResourceType {
        STRING, DRAWABLE, ANIMATION
    }

    // NOTE: - VALUES

    /**
     * A String has a value when it is not null and not empty.
     */
    public static boolean hasValue(String value) {
        return value != null && value.length() > 0;
    }

    public static boolean hasValue(Object value) {
        return value != null;
    }

    /**
     * 0 means "unset" for colours, resource ids and counts.
     */
    public static boolean hasValue(int value) {
        return value != 0;
    }

    /**
     * 0 means "unknown", e.g. for a duration.
     */
    public static boolean hasValue(float value) {
        return value != 0;
    }

    /**
     * Like hasValue(String); "0" is a value as well, being non-empty.
     */
    public static boolean hasValueOr0(String value) {
        return hasValue(value);
    }

    /**
     * A present number, zero included: false only for negative numbers and NaN.
     */
    public static boolean hasValueOr0(float value) {
        return value >= 0;
    }

    public static String capitalize(String value) {
        if (!hasValue(value)) {
            return value;
        }
        return value.substring(0, 1).toUpperCase(Locale.US) + value.substring(1);
    }

    /**
     * Copies SAX attributes as name to value, using the qualified name when there is no local name.
     */
    public static HashMap<String, String> attributesToHashMap(Attributes attributes) {
        HashMap<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < attributes.getLength(); i++) {
            String name = attributes.getLocalName(i);
            map.put(hasValue(name) ? name : attributes.getQName(i), attributes.getValue(i));
        }
        return map;
    }

    /**
     * The query parameters of a URI (e.g. iam://view?name=...&source=...) as a map.
     */
    public static Map<String, String> getParams(Uri uri) {
        Map<String, String> params = new HashMap<String, String>();
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        return params;
    }

    /**
     * Resolves a dashed attribute key against this device: "key-android" always, "key-tablet" on
     * a Honeycomb tablet and "key-langXX" when XX is the current language (any case) become "key".
     * Any other key comes back unchanged, so it still contains "-".
     */
    public static String handleKey(String key, Context context) {
        int index = key.lastIndexOf("-");
        if (index < 0) {
            return key;
        }
        String variant = key.substring(index + 1);
        if ("android".equals(variant)
                || ("tablet".equals(variant) && isHoneycombTablet(context))
                || (variant.startsWith("lang") && variant.substring(4).equalsIgnoreCase(Locale.getDefault().getLanguage()))) {
            return key.substring(0, index);
        }
        return key;
    }

    // NOTE: - REFLECTION

    public static boolean classExists(String className) {
        return getClass(className) != null;
    }

    /**
     * The class with that fully qualified name, or null when it does not exist.
     */
    public static Class<?> getClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * Creates an instance with the no-arg constructor; its callers pass no args. Returns null on failure.
     */
    public static Object newInstance(String className, Object[] args) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            Log.e(CLASSTAG, "newInstance: " + className, e);
            return null;
        }
    }

    // NOTE: - RESOURCES AND DEVICE

    /**
     * Id of the resource with that name in the application package, or 0 when there is none.
     */
    public static int getResourceID(Context context, String name, LIResourceType type) {
        if (!hasValue(name)) {
            return 0;
        }
        String defType;
        switch (type) {
            case STRING:
                defType = "string";
                break;
            case ANIMATION:
                defType = "anim";
                break;
            default:
                defType = "drawable";
                break;
        }
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }

    /**
     * The string resource named key, or the key itself when there is no such resource.
     */
    public static String getI18NString(Context context, String key) {
        int id = getResourceID(context, key, LIResourceType.STRING);
        return id != 0 ? context.getString(id) : key;
    }

    /**
     * The drawable resource with that name (a file extension, as in "icon.png", is dropped), or
     * null.
     */
    public static Drawable getDrawable(Context context, String name) {
        if (hasValue(name) && name.lastIndexOf(".") > 0) {
            name = name.substring(0, name.lastIndexOf("."));
        }
        int id = getResourceID(context, name, LIResourceType.DRAWABLE);
        return id != 0 ? context.getResources().getDrawable(id) : null;
    }

    public static Bitmap getBitmap(Context context, InputStream is) {
        return BitmapFactory.decodeStream(is);
    }

    /**
     * Top-to-bottom gradient from the colour lightened by GRADIENT_COLOR_DIFF down to the colour.
     */
    public static Drawable getGradient(int color) {
        int diff = LIConstants.GRADIENT_COLOR_DIFF;
        int light = Color.argb(Color.alpha(color), Math.min(255, Color.red(color) + diff),
                Math.min(255, Color.green(color) + diff), Math.min(255, Color.blue(color) + diff));
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { light, color });
    }

    /**
     * Platform and density bucket of the device, e.g. "android_hdpi", for the {DEVICE} tag of
     * source URLs.
     */
    public static String getDensityPlatform(Context context) {
        int dpi = context.getResources().getDisplayMetrics().densityDpi;
        String density;
        if (dpi <= DisplayMetrics.DENSITY_LOW) {
            density = "ldpi";
        } else if (dpi <= DisplayMetrics.DENSITY_MEDIUM) {
            density = "mdpi";
        } else if (dpi <= DisplayMetrics.DENSITY_HIGH) {
            density = "hdpi";
        } else if (dpi <= DisplayMetrics.DENSITY_XHIGH) {
            density = "xhdpi";
        } else if (dpi <= DisplayMetrics.DENSITY_XXHIGH) {
            density = "xxhdpi";
        } else {
            density = "xxxhdpi";
        }
        return "android_" + density;
    }

    public static boolean isHoneycomb() {
        return Build.VERSION.SDK_INT >= LIConstants.HONEYCOMB;
    }

    /**
     * Honeycomb or later on a large or xlarge screen.
     */
    public static boolean isHoneycombTablet(Context context) {
        return isHoneycomb() && (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    // NOTE: - VIEWS AND ACTIONS

    public static void hideView(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public static void showView(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Offers the text (usually a link) to the apps that take ACTION_SEND text/plain.
     */
    public static void share(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
    }

    // NOTE: - STREAMS AND NETWORK

    public static boolean isURL(String value) {
        try {
            new URL(value);
            return true;
        } catch (MalformedURLException e) {
            return false;
        }
    }

    /**
     * MD5 of the text in hex, a stable file-name-safe key for names and URLs.
     */
    public static String hash(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return Integer.toHexString(value.hashCode());
        } catch (IOException e) {
            return Integer.toHexString(value.hashCode());
        }
    }

    /**
     * The rest of the stream as UTF-8 text, or null on a read error. The stream is not closed.
     */
    public static String readStream(InputStream is) {
        try {
            return new String(readBytes(is), "UTF-8");
        } catch (IOException e) {
            Log.e(CLASSTAG, e.getMessage(), e);
            return null;
        }
    }

    /**
     * GET of the URL decoded with the given encoding (UTF-8 when none), or null on any I/O error.
     */
    public static String readResponse(URL url, String encoding) {
        InputStream is = null;
        try {
            URLConnection connection = url.openConnection();
            connection.setConnectTimeout(LIConstants.CONNECTION_TIMEOUT_IN_MS);
            connection.setReadTimeout(LIConstants.CONNECTION_TIMEOUT_IN_MS);
            is = connection.getInputStream();
            return new String(readBytes(is), hasValue(encoding) ? encoding : "UTF-8");
        } catch (IOException e) {
            Log.e(CLASSTAG, "readResponse: " + url, e);
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.w(CLASSTAG, e.getMessage());
                }
            }
        }
    }

    private static byte[] readBytes(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[LIConstants.IO_BUFFER_SIZE];
        int count;
        while ((count = is.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    // NOTE: - DATES

    /**
     * RFC-822 date of RSS ("Tue, 03 Feb 2015 14:05:00 +0100", weekday optional), also accepting
     * ISO-8601; null when it can't be parsed.
     */
    public static Date parseRSSDate(String value) {
        return parseDate(value, "EEE, dd MMM yyyy HH:mm:ss Z", "dd MMM yyyy HH:mm:ss Z",
                "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ssZ");
    }

    public static Date parseRSSDate(String value, SimpleDateFormat format) {
        try {
            return hasValue(value) ? format.parse(value.trim()) : null;
        } catch (ParseException e) {
            Log.w(CLASSTAG, "parseRSSDate: " + value);
            return null;
        }
    }

    /**
     * ISO-8601 date of Atom/YouTube feeds ("2012-05-10T08:10:21.000Z"); null when it can't be
     * parsed.
     */
    public static Date parseYoutubeRssDate(String value) {
        return parseDate(value, "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ssZ");
    }

    /**
     * The ISO-8601 zones "Z", "+01" and "+01:00" are read as "+0000" and "+0100": the pattern letter
     * X, which reads them, needs API 24.
     */
    private static Date parseDate(String value, String... patterns) {
        if (hasValue(value)) {
            String date = value.trim().replaceFirst("Z$", "+00").replaceFirst("([+-]\\d\\d)$", "$1:00")
                    .replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2");
            for (String pattern : patterns) {
                try {
                    return new SimpleDateFormat(pattern, Locale.US).parse(date);
                } catch (ParseException e) {
                    // next pattern
                }
            }
            Log.w(CLASSTAG, "parseDate: " + value);
        }
        return null;
    }

    /**
     * The date in the locale's medium date and short time format; "" for no date.
     */
    public static String stringFromDate(Date date) {
        return stringFromDate(date, DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT));
    }

    public static String stringFromDate(Date date, String pattern) {
        return stringFromDate(date, new SimpleDateFormat(pattern));
    }

    public static String stringFromDate(Date date, DateFormat format) {
        return date != null ? format.format(date) : "";
    }

    /**
     * A duration in seconds as "m:ss", or "h:mm:ss" from one hour up.
     */
    public static String getTimeString(float seconds) {
        int total = (int) seconds;
        int hours = total / 3600, minutes = (total % 3600) / 60, secs = total % 60;
        return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs)
                : String.format(Locale.US, "%d:%02d", minutes, secs);
    }

    /**
     * Time elapsed since the date, as the twitter_* strings put it. Months count 30 days and years
     * 365. The %d arguments, in order: minutes; hours; days; days (a month and ...); months, days;
     * months (a year and ...); years, months.
     */
    public static String twitterStyleStringFromDate(Context context, Date date) {
        long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
        long hours = minutes / 60, days = hours / 24;
        long months = days / 30, years = days / 365;
        if (minutes < 1) {
            return context.getString(R.string.twitter_few_minutes_ago);
        } else if (minutes == 1) {
            return context.getString(R.string.twitter_a_minute_ago);
        } else if (hours < 1) {
            return context.getString(R.string.twitter_minutes_ago, minutes);
        } else if (hours == 1) {
            return context.getString(R.string.twitter_an_hour_ago);
        } else if (days < 1) {
            return context.getString(R.string.twitter_hours_ago, hours);
        } else if (days == 1) {
            return context.getString(R.string.twitter_a_day_ago);
        } else if (months < 1) {
            return context.getString(R.string.twitter_days_ago, days);
        } else if (months == 1) {
            return context.getString(R.string.twitter_a_month_days_ago, days - 30);
        } else if (years < 1) {
            return context.getString(R.string.twitter_months_days_ago, months, days - months * 30);
        } else if (years == 1) {
            return context.getString(R.string.twitter_a_year_months_ago, (days - 365) / 30);
        } else {
            return context.getString(R.string.twitter_years_months_ago, years, (days - years * 365) / 30);
        }
    }
}
