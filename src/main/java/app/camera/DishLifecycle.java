/*
 * Page callbacks the main activity sends to each page; every body is empty by default, so a page
 * that overrides none of them ignores all calls.
 */
package app.camera;

/**
 * What the main activity tells its pages. Each page overrides only the calls it acts on.
 */
public interface DishLifecycle {

    default void onDataChanged() {}

    default void onTabShown() {}

    default void onTabHidden() {}

    default void onConnectivityChanged() {}

    default void onNetworkChanged() {}

    default void updateTestBackground() {}
}
