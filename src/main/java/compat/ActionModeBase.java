/*
 * Declares the contract an action mode fulfils: finishing, menu access, title, subtitle,
 * title-optional state and a custom view. Subclasses decide where these values are shown.
 */
package compat;

import menu.MenuModel;

import android.view.View;

public abstract class ActionModeBase {
    /**
     * Free slot for callers to attach their own object to a mode.
     */
    public Object tag;
    /**
     * Subclasses store the requested title-optional state here.
     */
    public boolean titleOptional;

    public abstract void finish();

    public abstract View getCustomView();

    public abstract MenuModel getMenu();

    public abstract ModeMenuInflater getMenuInflater();

    public abstract CharSequence getSubtitle();

    public abstract CharSequence getTitle();

    public abstract void invalidate();

    public abstract boolean isTitleOptional();

    public abstract void setCustomView(View view);

    public abstract void setSubtitle(CharSequence charSequence);

    public abstract void setSubtitleResource(int resId);

    public abstract void setTitle(CharSequence charSequence);

    public abstract void setTitleOptional(boolean titleOptional);

    public abstract void setTitleResource(int resId);
}
