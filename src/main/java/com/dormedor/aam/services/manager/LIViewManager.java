/*
 * Builds Intents that open screens described in the application's LIConfig, and pushes a screen
 * definition's string attributes onto an Activity or Fragment through reflection. The Intent
 * methods look up a LIViewDefinition and choose its screen orientation: the view's own value if
 * set, else the default definition's. getActivityClass then makes an Intent whose action is an
 * activity class name and whose category encodes that orientation. populateView merges default and
 * view attributes and resolves hyphenated keys. For each key that has a public getter on the
 * target, updateView converts the string by the getter's return type and invoke calls the matching
 * setter. getClass and getFragment resolve a definition's type against the app package first, then
 * against "com.dormedor.aam".
 */
package com.dormedor.aam.services.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.widget.ImageView;

import com.dormedor.aam.LIApplication;
import com.dormedor.aam.activity.LIComposedViewActivity;
import com.dormedor.aam.activity.LIFragment;
import com.dormedor.aam.activity.LIHTMLViewActivity;
import com.dormedor.aam.activity.LIMainActivity;
import com.dormedor.aam.activity.LIViewActivity;
import com.dormedor.aam.model.config.LIConfig;
import com.dormedor.aam.model.config.LIViewDefinition;
import com.dormedor.aam.util.LIUtils;
import com.dormedor.aam.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Every member is static and the only field is the log tag, so no state is shared between calls.
 */
public class LIViewManager {

    private static final String CLASSTAG = LIViewManager.class.getSimpleName();

    /**
     * Returns what getView returns when the config names a main view, so the intent can be null
     * when that name has no definition. Otherwise it targets the configured main activity class,
     * or LIMainActivity if that class does not exist, with the default orientation and no
     * definition extra.
     */
    public static Intent getMainActivityView(Context context) {
        Intent intent;
        LIConfig config = ((LIApplication) context.getApplicationContext()).getConfig();
        String mainView = config.getMainView(context);
        if (LIUtils.hasValue(mainView)) {
            intent = getView(context, mainView, config);
        } else {
            String viewClass = config.getActivityMainViewClass();
            String screenOrientation = config.getDefaultViewDefinition().getAttribute("screenOrientation");
            intent = getActivityClass(context, viewClass, LIMainActivity.class.getName(), screenOrientation);
        }
        return intent;
    }

    public static Intent getView(Context context, String viewName) {
        return getView(context, viewName, ((LIApplication) context.getApplicationContext()).getConfig());
    }

    /**
     * Uses the activity class configured for ordinary views, with LIViewActivity as the fallback
     * inside getCustomActivityView.
     */
    public static Intent getView(Context context, String viewName, LIConfig config) {
        return getCustomActivityView(context, viewName, config.getActivityViewClass(), config);
    }

    public static Intent getCustomActivityView(Context context, String viewName, String activityClass) {
        return getCustomActivityView(context, viewName, activityClass, ((LIApplication) context.getApplicationContext()).getConfig());
    }

    /**
     * Returns null when viewName has no definition, so callers must check before starting the
     * intent. For example, a view without screenOrientation whose default definition says
     * "portrait" gets the ".category.portrait" category.
     */
    public static Intent getCustomActivityView(Context context, String viewName, String activityClass, LIConfig config) {
        Intent intent = null;
        LIViewDefinition viewDefinition = config.getViewDefinition(viewName);
        if (LIUtils.hasValue(viewDefinition)) {
            String defaultScreenOrientation = config.getDefaultViewDefinition().getAttribute("screenOrientation");
            String screenOrientation = viewDefinition.getAttribute("screenOrientation");
            if (screenOrientation == null)
                screenOrientation = defaultScreenOrientation;
            intent = getActivityClass(context, activityClass, LIViewActivity.class.getName(), screenOrientation);
            // The definition travels as an extra under this exact key, and the receiving activity
            // must read it back with the same key.
            intent.putExtra(".model.config.LIViewDefinition", viewDefinition);
        }
        return intent;
    }

    /**
     * The target is named by the intent action, not by a component, so the activity must be
     * reachable through a filter on that action and the orientation category. If both class names
     * are empty, no action is set, but a category is still added.
     */
    public static Intent getActivityClass(Context context, String viewClass, String defaultViewClass, String screenOrientation) {
        Intent intent = new Intent();
        if (LIUtils.hasValue(viewClass)||LIUtils.hasValue(defaultViewClass)) {
            // The package name is joined with no separator, so a relative name needs a leading
            // dot: package "com.example.app" with ".activity.Foo" gives
            // "com.example.app.activity.Foo". A name that already contains the package is left as
            // is.
            if (LIUtils.hasValue(viewClass)&&!viewClass.contains(context.getPackageName()))
                viewClass = context.getPackageName().concat(viewClass);
            // If the resolved class is not found, the default class name is used instead; it is
            // not itself checked for existence.
            if (LIUtils.hasValue(viewClass)&&LIUtils.classExists(viewClass)) {
                intent.setAction(viewClass);
            }else if(LIUtils.hasValue(defaultViewClass)){
                intent.setAction(defaultViewClass);
            }
        }
        // Exactly one category is always added. The match is exact and case-sensitive, so null,
        // empty or unknown values such as "Landscape" all fall to ".category.unspecified".
        if (LIUtils.hasValue(screenOrientation) && screenOrientation.equals("landscape"))
            intent.addCategory(context.getPackageName() + ".category.landscape");
        else if (LIUtils.hasValue(screenOrientation) && screenOrientation.equals("landscape_fullscreen"))
            intent.addCategory(context.getPackageName() + ".category.landscapefullscreen");
        else if (LIUtils.hasValue(screenOrientation) && screenOrientation.equals("portrait"))
            intent.addCategory(context.getPackageName() + ".category.portrait");
        else if (LIUtils.hasValue(screenOrientation) && screenOrientation.equals("nochange"))
            intent.addCategory(context.getPackageName() + ".category.nochange");
        else
            intent.addCategory(context.getPackageName() + ".category.unspecified");
        return intent;
    }

    /**
     * The target must be an Activity or a Fragment, because the context, and through it the
     * application config, comes from the target itself or from the Fragment's hosting activity.
     */
    public static void populateView(Object view, LIViewDefinition viewDefinition) {
        if (viewDefinition != null) {
            Context context = null;

            if (view instanceof Activity)
                context = (Activity) view;
            if (view instanceof Fragment)
                context = ((Fragment) view).getActivity();

            // The insertion-ordered copy of the defaults is overlaid by the view's own attributes,
            // so a key present in both keeps the view's value.
            Map<String, String> attributes = new LinkedHashMap<String, String>();

            for (Map.Entry<String, String> entry : ((LIApplication) context.getApplicationContext()).getConfig().getDefaultViewDefinition().getAttributes().entrySet()) {
                attributes.put(entry.getKey(), entry.getValue());
            }

            attributes.putAll(viewDefinition.getAttributes());
            // Plain keys are copied first. Hyphenated keys are then passed through
            // LIUtils.handleKey and kept only if the result has no hyphen. Because the second pass
            // writes later, a resolved key equal to a plain key replaces the plain value. Keys
            // that still contain "-" after handling are dropped.
            Map<String, String> attributesToUse = new HashMap<String, String>();
            for (Map.Entry<String, String> entry : attributes.entrySet()) {
                if (!entry.getKey().contains("-")) {
                    Log.d(CLASSTAG, "key: " + entry.getKey() + " value: " + entry.getValue());
                    attributesToUse.put(entry.getKey(), entry.getValue());
                }
            }
            for (Map.Entry<String, String> entry : attributes.entrySet()) {
                String key = entry.getKey();
                if (key.contains("-")) {
                    key = LIUtils.handleKey(key, context);
                    if (!key.contains("-")) {
                        Log.d(CLASSTAG, "Okey: " + entry.getKey() + " key: " + key + " value: " + entry.getValue());
                        attributesToUse.put(key, entry.getValue());
                    }
                }
            }

            // attributesToUse is a HashMap, so setters run in no fixed order, and one property
            // must not depend on another being set first.
            for (Map.Entry<String, String> entry : attributesToUse.entrySet()) {

                String key = entry.getKey(), value = entry.getValue();

                // Values that fail LIUtils.hasValueOr0 are skipped entirely, so no setter call is
                // made for them.
                if (LIUtils.hasValueOr0(value)) {

                    String setMethodName, getMethodName, isMethodName;

                    // All three accessor names come from the same capitalized key, so one
                    // attribute name addresses a getter/is-getter and setter pair on the target.
                    setMethodName = "set" + LIUtils.capitalize(key);
                    getMethodName = "get" + LIUtils.capitalize(key);
                    isMethodName = "is" + LIUtils.capitalize(key);

                    Class<?> fieldType = null;
                    // Check if the method exist or not
                    Method method = getMethod(view, getMethodName);
                    // A property is set only when a public no-argument getter or is-getter exists.
                    // Its return type selects the conversion in updateView and the setter's
                    // parameter type, so a setter with no matching getter is never called.
                    if (method == null) {
                        method = getMethod(view, isMethodName);
                    }
                    if (method != null) {
                        fieldType = method.getReturnType();
                        updateView(context, view, setMethodName, value, fieldType);
                        Log.d(CLASSTAG, "updateView: " + view + " - " + setMethodName + " - " + value);
                    }
                }
            }
        }
    }

    /**
     * Class.getMethod finds only public methods, including inherited ones, and treats the null
     * parameter list as "no parameters". A missing method is reported as null rather than thrown.
     */
    public static Method getMethod(Object view, String getMethodName) {
        Method method = null;
        try {
            method = view.getClass().getMethod(getMethodName, null);
        } catch (NoSuchMethodException e) {
            // Method does not exist
        }
        return method;
    }

    /**
     * The branches below are separate ifs keyed on the type's name, and a type has one name, so at
     * most one branch adds the single argument for the one-parameter setter.
     */
    private static void updateView(Context context, Object object, String methodName, String value, Class<?> type) {
        List<Class<?>> argTypesList = new ArrayList<Class<?>>();
        List<Object> argValuesList = new ArrayList<Object>();

        argTypesList.add(type);

        if (CharSequence.class.getName().equals(type.getName()) || String.class.getName().equals(type.getName()))
            argValuesList.add(value);

        // For a Color-typed property, "clear" in any case becomes Color.TRANSPARENT; anything else
        // goes to Color.parseColor, for example "#FF0000" or "red".
        if (Color.class.getName().equals(type.getName())) {
            if ("clear".equalsIgnoreCase(value)) {
                argValuesList.add(Color.TRANSPARENT);
            }
            else
                argValuesList.add(Color.parseColor(value));
        }
        // An int property is decoded by prefix, and within a prefix by suffix. For example,
        // "linkBehaviour.self" gives LINK_SELF, and an unknown suffix keeps LINK_BROWSER.
        if (int.class.getName().equals(type.getName())) {
            if (value.startsWith("linkBehaviour.")) {
                // 0: browser, 1: self, 2: new window
                int linkBehaviour = LIHTMLViewActivity.LINK_BROWSER;
                if (value.endsWith("self")) {
                    linkBehaviour = LIHTMLViewActivity.LINK_SELF;
                }else if (value.endsWith("blank")) {
                    linkBehaviour = LIHTMLViewActivity.LINK_BLANK;
                }else if (value.endsWith("browser")) {
                    linkBehaviour = LIHTMLViewActivity.LINK_BROWSER;
                }
                argValuesList.add(linkBehaviour);
            } else if (value.startsWith("show_style.")) {
                int showStyle = 0;
                if (value.endsWith("navigationPush")) {
                    showStyle = 0;
                } else if (value.endsWith("navigationPushUnanimated")) {
                    showStyle = 1;
                } else if (value.endsWith("modal")) {
                    showStyle = 2;
                } else if (value.endsWith("composedList")) {
                    showStyle = 3;
                }
                argValuesList.add(showStyle);
            } else if(value.startsWith("style.")) {
                // Typeface styles: 0 normal, 1 bold, 2 italic, 3 bold italic
                int style = Typeface.NORMAL;
                // "bold_italic" is checked before "italic", which it also ends with.
                if (value.endsWith("bold")) {
                    style = Typeface.BOLD;
                }else if (value.endsWith("normal")) {
                    style = Typeface.NORMAL;
                }else if (value.endsWith("bold_italic")) {
                    style = Typeface.BOLD_ITALIC;
                }else if (value.endsWith("italic")) {
                    style = Typeface.ITALIC;
                }
                argValuesList.add(style);
            }else if(value.startsWith("gravity.")) {
                int gravity = Gravity.LEFT;
                if (value.endsWith("left")) {
                    gravity = Gravity.LEFT;
                }else if (value.endsWith("center")) {
                    gravity = Gravity.CENTER;
                }else if (value.endsWith("right")) {
                    gravity = Gravity.RIGHT;
                }
                argValuesList.add(gravity);
            } else if(value.startsWith("#")) {
                if (value.endsWith("clear")) {
                    argValuesList.add(Color.TRANSPARENT);
                } else {
                    argValuesList.add(Color.parseColor(value));
                }
            } else if (value.startsWith("resourceId:")) {
                // "resourceId:icon.png" becomes "icon": text between the first ":" and the last
                // ".", or the end when there is no ".".
                value = value.substring(value.indexOf(":") + 1, value.contains(".") ? value.lastIndexOf(".") : value.length());
                // The stripped name is looked up as a drawable resource, and the resulting id is
                // what the setter receives.
                int id = LIUtils.getResourceID(context, value, LIUtils.LIResourceType.DRAWABLE);
                argValuesList.add(id);
            } else if (value.startsWith("imageId:")) {
                // Strips the prefix and extension the same way as resourceId, so
                // "imageId:logo.png" becomes "logo", looked up as a drawable.
                value = value.substring(value.indexOf(":") + 1, value.contains(".") ? value.lastIndexOf(".") : value.length());
                int id = LIUtils.getResourceID(context, value, LIUtils.LIResourceType.DRAWABLE);
                argValuesList.add(id);
            } else if (value.startsWith("animId:")) {
                // Same stripping as above, but the name is resolved as an animation resource.
                value = value.substring(value.indexOf(":") + 1, value.contains(".") ? value.lastIndexOf(".") : value.length());
                int id = LIUtils.getResourceID(context, value, LIUtils.LIResourceType.ANIMATION);
                argValuesList.add(id);
            } else {
                // Any other int value must be a plain decimal number; Integer.parseInt throws
                // NumberFormatException for text such as "12dp".
                argValuesList.add(Integer.parseInt(value));
            }
        }
        // Float properties take a plain decimal string such as "14.5".
        if (float.class.getName().equals(type.getName())) {
            argValuesList.add(Float.parseFloat(value));
        }
        // Drawable properties are resolved from the raw value by LIUtils.getDrawable.
        if (Drawable.class.getName().equals(type.getName())) {
            argValuesList.add(LIUtils.getDrawable(context, value));
        }
        // Only "true", in any case, gives true; "yes", "1" or anything else gives false.
        if (boolean.class.getName().equals(type.getName())) {
            argValuesList.add("true".equalsIgnoreCase(value));
        }
        // Style names are matched exactly and case-sensitively, and any unrecognized value becomes
        // HORIZONTAL.
        if (LIComposedViewActivity.CompositionStyle.class.getName().equals(type.getName())) {
            if ("horizontal_firstFixed".equals(value))
                argValuesList.add(LIComposedViewActivity.CompositionStyle.HORIZONTAL_FIRSTFIXED);
            else if ("horizontal_secondFixed".equals(value))
                argValuesList.add(LIComposedViewActivity.CompositionStyle.HORIZONTAL_SECONDFIXED);
            else if ("vertical".equals(value))
                argValuesList.add(LIComposedViewActivity.CompositionStyle.VERTICAL);
            else if ("vertical_firstFixed".equals(value))
                argValuesList.add(LIComposedViewActivity.CompositionStyle.VERTICAL_FIRSTFIXED);
            else if ("vertical_secondFixed".equals(value))
                argValuesList.add(LIComposedViewActivity.CompositionStyle.VERTICAL_SECONDFIXED);
            else if ("rotating".equals(value))
                argValuesList.add(LIComposedViewActivity.CompositionStyle.ROTATING);
            else if ("rotating_firstFixed".equals(value))
                argValuesList.add(LIComposedViewActivity.CompositionStyle.ROTATING_FIRSTFIXED);
            else if ("rotating_secondFixed".equals(value))
                argValuesList.add(LIComposedViewActivity.CompositionStyle.ROTATING_SECONDFIXED);
            else
                argValuesList.add(LIComposedViewActivity.CompositionStyle.HORIZONTAL);
        }
        // Matches only when the getter is declared to return java.util.List itself. The value is
        // split on "|", and StringTokenizer drops empty tokens, so "a||b" yields two tokens.
        // Tokens starting with "#" become colour ints, and "null" in any case becomes an empty
        // string. If any colour token exists, only the int list is passed and string tokens are
        // discarded: "#FF0000|#clear" gives [0xFFFF0000, 0], while "a|NULL|b" gives ["a", "",
        // "b"]. If there are no tokens, nothing is added.
        if (List.class.getName().equals(type.getName())) {
            List<String> listString = new ArrayList<String>();
            List<Integer> listInteger = new ArrayList<Integer>();
            StringTokenizer st = new StringTokenizer(value, "|");
            while (st.hasMoreTokens()) {
                String s = st.nextToken();
                if (s.startsWith("#")) {
                    if (s.endsWith("clear")) {
                        listInteger.add(Color.TRANSPARENT);
                    } else {
                        listInteger.add(Color.parseColor(s));
                    }
                } else {
                    if (s.toUpperCase().equals("NULL")) s = "";
                    listString.add(s);
                }
            }
            if (!listInteger.isEmpty()) {
                argValuesList.add(listInteger);
            } else if (!listString.isEmpty()) {
                argValuesList.add(listString);
            }
        }
        // Names are matched ignoring case. scaleToFill gives FIT_XY, scaleAspectFit gives
        // CENTER_INSIDE and scaleAspectFill gives CENTER_CROP. Every positional name, such as top
        // or bottomRight, gives CENTER, and unknown names keep FIT_XY.
        if (ImageView.ScaleType.class.getName().equals(type.getName())) {
            ImageView.ScaleType contentMode = ImageView.ScaleType.FIT_XY;
            if ("scaleToFill".equalsIgnoreCase(value))
                contentMode = ImageView.ScaleType.FIT_XY;
            else if ("scaleAspectFit".equalsIgnoreCase(value))
                contentMode = ImageView.ScaleType.CENTER_INSIDE;
            else if ("scaleAspectFill".equalsIgnoreCase(value))
                contentMode = ImageView.ScaleType.CENTER_CROP;
            else if ("center".equalsIgnoreCase(value))
                contentMode = ImageView.ScaleType.CENTER;
            else if ("top".equalsIgnoreCase(value))
                contentMode = ImageView.ScaleType.CENTER;
            else if ("bottom".equalsIgnoreCase(value))
                contentMode = ImageView.ScaleType.CENTER;
            else if ("left".equalsIgnoreCase(value))
                contentMode = ImageView.ScaleType.CENTER;
            else if ("right".equalsIgnoreCase(value))
                contentMode = ImageView.ScaleType.CENTER;
            else if ("topLeft".equalsIgnoreCase(value))
                contentMode = ImageView.ScaleType.CENTER;
            else if ("topRight".equalsIgnoreCase(value))
                contentMode = ImageView.ScaleType.CENTER;
            else if ("bottomLeft".equalsIgnoreCase(value))
                contentMode = ImageView.ScaleType.CENTER;
            else if ("bottomRight".equalsIgnoreCase(value))
                contentMode = ImageView.ScaleType.CENTER;
            argValuesList.add(contentMode);
        }

        // Both lists become Object arrays; invoke casts each type entry back to Class before the
        // lookup.
        Object[] argTypes = argTypesList.toArray();
        Object[] argValues = argValuesList.toArray();

        invoke(object, methodName, argTypes, argValues);
    }

    /**
     * The setter is found by exact parameter types, so a float getter needs a setter taking float,
     * not Float or double. A missing setter is silently ignored, while access, argument or
     * invocation failures are logged and swallowed, so populateView continues with the next
     * attribute.
     */
    private static void invoke(Object view, String methodName, Object[] argTypes, Object[] argValues) {
        try {
            Class[] parameterTypes = new Class[argTypes.length];
            for (int i = 0; i < argTypes.length; i++) {
                parameterTypes[i] = (Class) argTypes[i];
            }
            Method m = view.getClass().getMethod(methodName, parameterTypes);
            if (m != null)
                m.invoke(view, argValues);
        } catch (NoSuchMethodException nsme) {
            // Method does not exist
        } catch (Exception e) {
            Log.e(CLASSTAG, e.getMessage(), e);
        }
    }


    /**
     * Obtiene la clase de la pantalla con id viewName
     *
     * @param context  Contexto de la aplicación
     * @param viewName Identificador de definición de la pantalla
     * @return Clase de la pantalla con identificador viewName
     */
    public static Class<?> getClass(Context context, String viewName) {
        // The context must be an Activity whose Application is an LIApplication, otherwise the
        // casts throw ClassCastException.
        return getClass(context, viewName, ((LIApplication) ((Activity) context).getApplication()).getConfig());
    }

    /**
     * Obtiene la clase de la pantalla con id viewName
     *
     * @param context  Contexto de la aplicación
     * @param viewName Identificador de definición de la pantalla
     * @param config   Configuración
     * @return Clase de la pantalla con identificador viewName
     */
    private static Class<?> getClass(Context context, String viewName, LIConfig config) {
        // Resolves the name to its definition through the config, then delegates to the
        // definition-based lookup.
        return getClass(context, config.getViewDefinition(viewName));
    }

    /**
     * Obtiene la clase de la pantalla con id viewName
     *
     * @param context        Contexto de la aplicación
     * @param viewDefinition Definición de la pantalla
     * @return Clase de la pantalla con identificador viewName
     */
    private static Class<?> getClass(Context context, LIViewDefinition viewDefinition) {
        // The definition type is appended directly to the package name, so it is written with a
        // leading dot. A class in the app's own package takes precedence over one with the same
        // type under "com.dormedor.aam".
        Class<?> clss = LIUtils.getClass(context.getPackageName() + viewDefinition.getType());
        if (clss == null) {
            clss = LIUtils.getClass("com.dormedor.aam" + viewDefinition.getType());
        }
        return clss;
    }

    /**
     * Obtiene el fragmento de la vista
     *
     * @param context  Contexto de la aplicación
     * @param viewName Identificador de la vista
     */
    public static LIFragment getFragment(Context context, String viewName) {
        // Same requirement as getClass: the context must be an Activity backed by an
        // LIApplication.
        return getFragment(context, viewName, ((LIApplication) ((Activity) context).getApplication()).getConfig());
    }

    /**
     * Obtiene el fragmento de la vista
     *
     * @param context  Contexto de la aplicación
     * @param viewName Identificador de la vista
     * @param config   Configuración de la aplicación
     */
    public static LIFragment getFragment(Context context, String viewName, LIConfig config) {
        // When the name has no definition, this returns null after logging the name together with
        // the config's version code.
        LIFragment fragment = null;
        LIViewDefinition viewDefinition = config.getViewDefinition(viewName);
        if (viewDefinition != null) {
            fragment = getFragment(context, viewDefinition);
        } else {
            Log.e(CLASSTAG, "No se ha encontrado la vista " + viewName + " en el fichero de configuraci\u00f3n " + config.getVersionCode());
        }
        return fragment;
    }

    /**
     * Obtiene el fragmento de la vista
     *
     * @param context        Contexto de la aplicación
     * @param viewDefinition Definición de la vista
     */
    public static LIFragment getFragment(Context context, LIViewDefinition viewDefinition) {
        // Existence is checked in the app package first, and the fallback package is used without
        // a check. The instance is created through LIUtils.newInstance and cast to LIFragment, so
        // the type must name an LIFragment subclass.
        if (LIUtils.classExists(context.getPackageName() + viewDefinition.getType())) {
            return (LIFragment) LIUtils.newInstance(context.getPackageName() + viewDefinition.getType(), null);
        } else {
            return (LIFragment) LIUtils.newInstance("com.dormedor.aam" + viewDefinition.getType(), null);
        }
    }

    /**
     * Reads the config through the Activity's Application, so a non-Activity context throws
     * ClassCastException.
     */
    public static LIViewDefinition getViewDefinition(Context context, String viewName) {
        return ((LIApplication) ((Activity) context).getApplication()).getConfig().getViewDefinition(viewName);
    }
}
