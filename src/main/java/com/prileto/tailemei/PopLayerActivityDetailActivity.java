package com.prileto.tailemei;

/**
 * 活动详情的底部弹出菜单：与PopLayerTeamActivityDetailActivity相同（邀请、记分、取消返回结果码6）
 */
public class PopLayerActivityDetailActivity extends PopLayerTeamActivityDetailActivity {
}
