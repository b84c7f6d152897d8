package com.prileto.tailemei;

/**
 * 底部弹出层：与PopLayerNoYaoqingActivity相同的六个快捷入口
 */
public class PopLayerActivity extends PopLayerNoYaoqingActivity {
}
