/*
 * Implements an action mode that shows its title, subtitle and custom view in an
 * ActionBarContextView and forwards lifecycle and menu events to a ModePresenter. Title and
 * subtitle are read from and written to the view, so they hold no copy here. finish is guarded by
 * a flag so the presenter is told only once. Menu item clicks go to the presenter's delegate, and
 * closing the menu invalidates the mode.
 */
package compat;

import widget.MenuPresenter;

import menu.MenuCallback;
import menu.MenuModel;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.ActionBarContextView;

import handlers.ItemClickHandler;

import modes.ModePresenter;

import java.lang.ref.WeakReference;

/**
 * context, actionBarView and presenter are read without null checks, so they must be assigned
 * before any method that uses them is called.
 */
public final class ActionBarActionMode extends ActionModeBase implements MenuCallback {
    public ActionBarContextView actionBarView;
    public Context context;
    /**
     * Held weakly so the mode does not keep a custom view alive after the view is gone.
     */
    public WeakReference customViewRef;
    public boolean finished;
    public ModePresenter presenter;
    public MenuModel menu;

    @Override
    public final void setSubtitleResource(int resId) {
        setSubtitle(context.getString(resId));
    }

    @Override
    public final void finish() {
        // A second finish call returns here, so onModeFinished runs at most once per instance.
        if (this.finished) {
            return;
        }
        this.finished = true;
        this.presenter.onModeFinished(this);
    }

    @Override
    public final View getCustomView() {
        WeakReference weakReference = this.customViewRef;
        if (weakReference != null) {
            // Returns null once the view has been collected, as well as when none was set.
            return (View) weakReference.get();
        }
        return null;
    }

    @Override
    public final MenuModel getMenu() {
        return this.menu;
    }

    @Override
    public final ModeMenuInflater getMenuInflater() {
        return new ModeMenuInflater(this.actionBarView.getContext());
    }

    @Override
    public final CharSequence getSubtitle() {
        return this.actionBarView.getSubtitle();
    }

    @Override
    public final CharSequence getTitle() {
        return this.actionBarView.getTitle();
    }

    @Override
    public final void invalidate() {
        this.presenter.onModeInvalidated(this, this.menu);
    }

    @Override
    public final boolean isTitleOptional() {
        return this.actionBarView.ai;
    }

    @Override
    public final void setCustomView(View view) {
        this.actionBarView.setCustomView(view);
        // Setting null clears the reference, so getCustomView then returns null.
        this.customViewRef = view != null ? new WeakReference(view) : null;
    }

    @Override
    public final void setSubtitle(CharSequence charSequence) {
        this.actionBarView.setSubtitle(charSequence);
    }

    @Override
    public final void setTitle(CharSequence charSequence) {
        this.actionBarView.setTitle(charSequence);
    }

    @Override
    public final void setTitleOptional(boolean titleOptional) {
        // The flag is stored in the base class and pushed to the view; isTitleOptional reads it
        // back from the view.
        this.titleOptional = titleOptional;
        this.actionBarView.setTitleOptional(titleOptional);
    }

    @Override
    public final void setTitleResource(int resId) {
        setTitle(this.context.getString(resId));
    }

    @Override
    public final void onCloseMenu(MenuModel menuModel) {
        // Invalidating lets the presenter update the menu after it closes.
        invalidate();
        MenuPresenter menuPresenter = this.actionBarView.e;
        if (menuPresenter != null) {
            menuPresenter.refresh();
        }
    }

    @Override
    public final boolean onMenuItemSelected(MenuModel menuModel, MenuItem menuItem) {
        // The presenter's delegate must be an ItemClickHandler, or the cast throws a
        // ClassCastException.
        return ((ItemClickHandler) this.presenter.delegate).onItemClicked(this, menuItem);
    }
}
