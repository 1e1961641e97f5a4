// Stand-in for React Native's ViewManager (React Native is the host): the type of the views a
// ReactPackage gives; these modules give none.
package com.facebook.react.uimanager;

public abstract class ViewManager {
}
