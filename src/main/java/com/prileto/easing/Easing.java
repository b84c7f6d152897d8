package com.prileto.easing;

/**
 * 自定义插值器
 */

public interface Easing {

    /**
     * 由最小值到最大值产生行为变化.
     * @param time 当前状态
     * @param start 最小值
     * @param end 最大值
     * @param duration 整个执行周期
     * @return result - 根据函数来计算
     */
    double easeIn(double time, double start, double end, double duration);
    
    /**
     * 由快到慢产生行为变化.
     * @param time 当前状态
     * @param start 最小值
     * @param end 最大值
     * @param duration 整个执行周期
     * @return result- 根据函数来计算
     */
    double easeOut(double time, double start, double end, double duration);
    
    /**
     * 由慢到快再到慢产生行为变化.
     * @param time 当前状态
     * @param start 最小值
     * @param end 最大值
     * @param duration 整个执行周期
     * @return result- 根据函数来计算
     */
    double easeInOut(double time, double start, double end, double duration);
}
