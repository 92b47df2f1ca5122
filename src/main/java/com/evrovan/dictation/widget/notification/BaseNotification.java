/*
 * Builds and posts one status-bar notification whose layout and settings come from a subclass.
 * init stores the context, id, layout and flag bits, then calls the subclass's onInit, where click
 * targets and integer properties are registered. show refuses to run until init has finished and a
 * positive small-icon property exists. With a layout, show fills the compat builder with that
 * custom view and posts it under the init id; without one it posts a plain platform notification
 * under an id read from the properties. cancel removes whichever id show used, and static helpers
 * judge from the default notification text colour whether its background is dark.
 */
package com.evrovan.dictation.widget.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.evrovan.dictation.R;
import com.evrovan.framework.util.ReflectUtil;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

/**
 * 通知管理基类。
 */
public abstract class BaseNotification {

    protected Context context;
    private int notificationId;
    protected int layoutId;
    /**
     * Created only when init gets a positive layout id; null selects the plain default
     * notification in show and the property-based id in cancel.
     */
    protected RemoteViews remoteViews;
    protected NotificationManager notificationManager;
    private PendingIntent contentIntent;
    /**
     * Bit set tested against FLAG_NOTIFICATION_STICK (0x01, ongoing) and FLAG_NOTIFICATION_BIGVIEW
     * (0x04, expanded view); for example 0x05 turns on both.
     */
    private long flags;
    /**
     * Set only after onInit returns, so show throws if init has not completed.
     */
    private boolean inited;
    /**
     * Integer settings written by subclasses through putInt and read by show and cancel under
     * fixed key strings.
     */
    private Bundle properties = new Bundle();
    protected NotificationCompat.Builder builder;
    /**
     * Re-applied to the custom view on every show, so each registered click target stays attached.
     */
    private Set<Pair<Integer, PendingIntent>> clickIntents = new HashSet<>();

    /**
     * Runs inside init after the context, builder, flags and any RemoteViews are set, so
     * subclasses can register click intents and properties against them.
     */
    protected abstract void onInit();

    public void init(Context context, int nId, int layoutId, long flags) {

        this.context = context;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.builder = new NotificationCompat.Builder(context);
        this.notificationId = nId;
        this.layoutId = layoutId;
        if (layoutId > 0) {
            this.remoteViews = new RemoteViews(this.context.getPackageName(), layoutId);
        }
        this.flags = flags;

        onInit();

        inited = true;
    }

    /**
     * Ignores a non-positive view id or a null intent; a kept pair takes effect on the next show.
     */
    protected void addClickIntent(int viewId, PendingIntent pIntent) {
        if (viewId > 0 && pIntent != null) {
            clickIntents.add(new Pair<Integer, PendingIntent>(viewId, pIntent));
        }
    }

    protected void putInt(String name, int value) {
        properties.putInt(name, value);
    }

    public RemoteViews getRemoteViews() {
        return this.remoteViews;
    }

    public void setContentIntent(PendingIntent pIntent) {
        this.contentIntent = pIntent;
    }

    @SuppressWarnings("deprecation")
    public void show() throws Exception {

        if (!inited) {
            throw new Exception("not inited.");
        }
        // The small icon id must be registered through putInt with a positive value; a missing key
        // reads as -1 and fails here.
        if (properties == null || properties.getInt("key_property_small_icon_id", -1) <= 0) {
            throw new Exception("property not set: 'key_small_icon_id' is required.");
        }

        String promptStr = properties.getString("key_property_prompt_string");
        int iconResId = properties.getInt("key_property_small_icon_id");

        // Without a custom layout a fresh platform Notification.Builder is used rather than the
        // compat builder from init, and it shows the launcher icon, not the registered icon id.
        if (this.remoteViews == null) { // using default.
            String defaultTitle = properties.getString("key_property_default_title");
            String defaultContent = properties.getString("key_property_default_content");
            // An absent key gives 0, which is also the id cancel uses for this branch.
            int defaultNotificationId = properties.getInt("key_property_default_notification_id");

            NotificationManager nm = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder = new Notification.Builder(context);
            builder.setContentText(defaultContent);
            builder.setContentTitle(defaultTitle);
            builder.setSmallIcon(R.drawable.ic_launcher);
            if (!TextUtils.isEmpty(promptStr)) {
                builder.setTicker(promptStr);
            }
            // Sticky notifications stay until cancelled in code; others disappear when tapped.
            if ((this.flags & FLAG_NOTIFICATION_STICK) != 0l) {
                builder.setOngoing(true);
            } else {
                builder.setAutoCancel(true);
            }
            builder.setWhen(System.currentTimeMillis());
            builder.setContentIntent(this.contentIntent);
            Notification notification = builder.build();
            nm.notify(defaultNotificationId, notification);

        } else {

            // Click intents are set on the RemoteViews before it is attached to the builder, so
            // the built notification carries them.
            if (clickIntents != null) {
                for (Pair<Integer, PendingIntent> pair : clickIntents) {
                    if (pair.first > 0 && pair.second != null) {
                        this.remoteViews.setOnClickPendingIntent(pair.first, pair.second);
                    }
                }
            }

            this.builder.setContent(remoteViews);
            this.builder.setOngoing((this.flags & FLAG_NOTIFICATION_STICK) != 0l);
            this.builder.setSmallIcon(iconResId);
            if (!TextUtils.isEmpty(promptStr)) {
                this.builder.setTicker(promptStr);
            }

            android.app.Notification notification = this.builder.build();
            // With the big-view bit set, reflection writes the custom view into the expanded slot
            // and the collapsed view stays as the builder made it; if the bit is clear or
            // reflection fails, the custom view becomes the normal content view instead.
            if ((this.flags & FLAG_NOTIFICATION_BIGVIEW) != 0l
                    && ReflectUtil.setField(notification, "bigContentView", remoteViews) == ReflectUtil.SUCCESS) {

            } else {
                notification.contentView = remoteViews;
            }

            // An intent from setContentIntent replaces whatever the builder put in; without one
            // the builder's value is left alone.
            if (this.contentIntent != null) {
                notification.contentIntent = this.contentIntent;
            }
            // Priority is written by reflection from the priority property, defaulting to
            // PRIORITY_MAX when that key was never set.
            ReflectUtil.setField(notification, "priority", properties.getInt("key_property_priority_level", Notification.PRIORITY_MAX));
            // 显示通知
            this.notificationManager.notify(this.notificationId, notification);
        }
    }

    /**
     * Maps the kind code to a PendingIntent factory: 0 activity, 1 broadcast, 2 service; any other
     * value returns null.
     */
    public PendingIntent createPendingIntent(int iBroadcast, int requestCode, int flags, Intent intent) {
        PendingIntent pIntent = null;
        switch (iBroadcast) {
            case BROADCAST_ACTIVITY:
                pIntent = PendingIntent.getActivity(context, requestCode, intent, flags);
                break;
            case BROADCAST_BROADCAST:
                pIntent = PendingIntent.getBroadcast(context, requestCode, intent, flags);
                break;
            case BROADCAST_SERVICE:
                pIntent = PendingIntent.getService(context, requestCode, intent, flags);
                break;
            default:
                break;
        }
        return pIntent;
    }

    /**
     * Builds an explicit intent for clz with the given flags and extras, and uses the current
     * millisecond time as its action; PendingIntent matching compares the action, so calls in
     * different milliseconds yield separate PendingIntents instead of one reused entry. isNewTask
     * also adds FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS.
     */
    public PendingIntent createPendingIntent(int iBroadcast, int intentFlags, Class<?> clz, int requestCode, int flags,
                                             Bundle bundle, boolean isNewTask) {
        Intent intent = new Intent(context, clz);
        intent.addFlags(intentFlags);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Just to not cause same Intents:
        intent.setAction(String.valueOf(System.currentTimeMillis()));
        if (isNewTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        }
        return createPendingIntent(iBroadcast, requestCode, flags, intent);
    }

    /**
     * Needs init first, since the manager is set there; uses the default-branch property id when
     * there is no custom view, else the id given to init.
     */
    public void cancel() {
        notificationManager.cancel(remoteViews == null
                ? properties.getInt("key_property_default_notification_id") : notificationId);
    }

    // using label text color only.
    public static boolean isDarkBackground(Context context) {
        // Text far from black (distance 180 or more) counts as light text, hence a dark
        // background.
        return !isColorSimilar(Color.BLACK, getNotificationTextColor(context));
    }

    /**
     * Inflates the layout behind a blank default notification and reads its text colour. Before N
     * the compat builder's contentView carries that layout; from N on it is null, so the platform
     * builder creates one. The title view's colour wins when present, otherwise findTextColor
     * searches the tree.
     */
    public static int getNotificationTextColor(Context context) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        Notification notification = builder.build();
        RemoteViews contentView = notification.contentView;
        if (contentView == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            contentView = new Notification.Builder(context).createContentView();
        }
        ViewGroup group = (ViewGroup) LayoutInflater.from(context).inflate(contentView.getLayoutId(), null, false);
        if (group.findViewById(android.R.id.title) != null) {
            return ((TextView) group.findViewById(android.R.id.title)).getCurrentTextColor();
        }
        return findTextColor(group);
    }

    /**
     * Drops alpha and compares Euclidean RGB distance against 180. Black against white gives about
     * 441.7, not similar; black against gray 0x5A5A5A gives sqrt(3 * 90 * 90), about 155.9,
     * similar.
     */
    private static boolean isColorSimilar(int color1, int color2) {
        int color1Rgb = Color.rgb(Color.red(color1), Color.green(color1), Color.blue(color1));
        int color2Rgb = Color.rgb(Color.red(color2), Color.green(color2), Color.blue(color2));
        int diffRed = Color.red(color1Rgb) - Color.red(color2Rgb);
        int diffGreen = Color.green(color1Rgb) - Color.green(color2Rgb);
        int diffBlue = Color.blue(color1Rgb) - Color.blue(color2Rgb);
        double distance = Math.sqrt((diffRed * diffRed) + (diffGreen * diffGreen) + (diffBlue * diffBlue));
        return !(distance >= 180.0);
    }

    /**
     * Breadth-first walk over nested ViewGroups; every TextView whose colour is not pure white
     * overwrites the result, so the last such view in visit order wins. Returns 0 when none
     * qualifies, which isColorSimilar reads as black once alpha is dropped.
     */
    private static int findTextColor(ViewGroup group) {
        int color = 0;
        LinkedList<ViewGroup> list = new LinkedList<ViewGroup>();
        list.add(group);
        while (list.size() > 0) {
            ViewGroup root = list.getFirst();
            for (int i = 0; i < root.getChildCount(); ++i) {
                if (root.getChildAt(i) instanceof ViewGroup) {
                    list.add((ViewGroup) root.getChildAt(i));
                } else if (root.getChildAt(i) instanceof TextView) {
                    int textColor = ((TextView) root.getChildAt(i)).getCurrentTextColor();
                    if (textColor != Color.WHITE) {
                        color = ((TextView) root.getChildAt(i)).getCurrentTextColor();
                    }
                }
            }
            list.remove(root);
        }
        return color;
    }

    private static final int FLAG_NOTIFICATION_STICK = 0x01;
    private static final int FLAG_NOTIFICATION_BIGVIEW = 0x04;

    /**
     * Kind codes for createPendingIntent; being private, callers outside the class pass the raw
     * numbers 0, 1 or 2.
     */
    private static final int BROADCAST_ACTIVITY = 0;
    private static final int BROADCAST_BROADCAST = 1;
    private static final int BROADCAST_SERVICE = 2;
}
