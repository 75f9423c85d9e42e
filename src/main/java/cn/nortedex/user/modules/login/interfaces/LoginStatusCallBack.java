/*
 * Contract for reacting to login, logout and a change of the shown view index.
 */
package cn.nortedex.user.modules.login.interfaces;

public interface LoginStatusCallBack {
    public void changeLoginStatus();

    void changeLogOutStatus();

    void setCurrentView(int index);
}
