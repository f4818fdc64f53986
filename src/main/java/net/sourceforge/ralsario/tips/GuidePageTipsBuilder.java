/*
 * Fluent builder around one GuidePageTipsView that is created in the constructor. Each setter
 * forwards its value straight to that view and returns the builder, so calls can be chained in any
 * order. build hands back that same instance, so setters called after build still change the view
 * already returned.
 */
package net.sourceforge.ralsario.tips;

import android.app.Activity;
import android.view.View;

public class GuidePageTipsBuilder {

    /**
     * The view under construction; it is created once per builder and is never replaced.
     */
    GuidePageTipsView showtipsView;

    public GuidePageTipsBuilder setCurrentGuideType( int currentGuideType) {
        showtipsView.setCurrentGuideType(currentGuideType);
        return this;
    }

    public GuidePageTipsBuilder(Activity act) {
        this.showtipsView = new GuidePageTipsView(act);
    }

    public GuidePageTipsBuilder setTargetCategoryView(View categoryView) {
        this.showtipsView.setTargetCategoryView(categoryView);
        return this;
    }

    public GuidePageTipsBuilder setTargetTagView(View tagView) {
        this.showtipsView.setTargetTagView(tagView);
        return this;
    }

    /**
     * Returns the same object on every call, with no copy and no checks on which setters were
     * used.
     */
    public GuidePageTipsView build() {
        return showtipsView;
    }

    /**
     * Sets both the display-once flag and its id in one call, matching separate
     * setDisplayOneTime(true) and setDisplayOneTimeID calls.
     */
    public GuidePageTipsBuilder displayOneTime(int unqId) {
        this.showtipsView.setDisplayOneTime(true);
        this.showtipsView.setDisplayOneTimeID(unqId);
        return this;
    }

    public GuidePageTipsBuilder setCallback(ShowTipsViewInterface showcase) {
        this.showtipsView.setCallback(showcase);
        return this;
    }

    public GuidePageTipsBuilder setDelay(int millisec) {
        this.showtipsView.setDelay(millisec);
        return this;
    }

    public GuidePageTipsBuilder setActionBarHeight(int height){
        this.showtipsView.setActionBarHeight(height);
        return this;
    }

    public GuidePageTipsBuilder setTitleColor(int title_color){
        this.showtipsView.setTitle_color(title_color);
        return this;
    }

    public GuidePageTipsBuilder setDescriptionColor (int description_color){
        this.showtipsView.setDescription_color(description_color);
        return this;
    }

    public GuidePageTipsBuilder setBackgroundColor (int background_color){
        this.showtipsView.setBackground_color(background_color);
        return this;
    }

    public GuidePageTipsBuilder setCircleColor (int circle_color){
        this.showtipsView.setCircleColor(circle_color);
        return this;
    }
    public GuidePageTipsBuilder setStatusBarHeight(int statusBarHeight){
        this.showtipsView.setStatusBarHeight(statusBarHeight);
        return this;
    }

    public GuidePageTipsBuilder setDisplayOneTime(boolean displayOneTime){
        this.showtipsView.setDisplayOneTime(displayOneTime);
        return this;
    }

    public GuidePageTipsBuilder setDisplayOneTimeID(int displayOneTimeID){
        this.showtipsView.setDisplayOneTimeID(displayOneTimeID);
        return this;
    }
}
