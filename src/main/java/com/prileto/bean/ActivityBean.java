/*
 * Holds one server reply, made of a code, a message and one activity in matchSearch, whose fields
 * are all kept as strings.
 */
package com.prileto.bean;

import java.io.Serializable;

public class ActivityBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String code;
    public String message;
    public ActivityInfo matchSearch;

    /**
     * Being a non-static inner class, each instance holds a hidden reference to its enclosing
     * ActivityBean, and Java serialization writes that reference along with it.
     */
    public class ActivityInfo implements Serializable{

        private static final long serialVersionUID = -5305805273760476140L;

        public String activityid;//比赛编号
        public String activityname;//比赛名称
        public String status;//报名状态,1开放，0关闭
        public String activityremark;//赛事说明
        public String user;//创建者编号
        public String name;//创建者用户名
        public String nickname;
        public String activitytime;//赛事开始时间
        public String personcount;//报名人数
        public String activitysite;//赛事场地
    }
}
