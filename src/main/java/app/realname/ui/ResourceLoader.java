package app.realname.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

/**
 * 按名称加载应用资源，名称可带 ".xml" 后缀
 */
public class ResourceLoader {

    private final Activity activity;

    private ResourceLoader(Activity activity) {
        this.activity = activity;
    }

    public static ResourceLoader forActivity(Activity activity) {
        return new ResourceLoader(activity);
    }

    public View layout(String name) {
        return LayoutInflater.from(activity).inflate(id(name, "layout"), null);
    }

    public View findView(View view, String name) {
        return view.findViewById(id(name, "id"));
    }

    public Drawable drawable(String name) {
        return activity.getResources().getDrawable(id(name, "drawable"), activity.getTheme());
    }

    private int id(String name, String type) {
        String entry = name.endsWith(".xml") ? name.substring(0, name.length() - ".xml".length()) : name;
        return activity.getResources().getIdentifier(entry, type, activity.getPackageName());
    }
}
