package com.hs.ttmail.net.intercepter;

/**
 * 用户隐私处理器，就是存储用户名和密码，如果用户更换，需要改写这部分的处理代码
 *
 */
public interface UserPrivacyHandler {

    /**
     * 加载用户隐私信息
     */
    public UserPrivacy load();

    /**
     * 保存用户的隐私信息
     */
    public void save(UserPrivacy user);

    /**
     * 移除用户信息
     */
    public void remove();

    /**
     * 判断处理器是否可用状态
     */
    public boolean isActive();
}
