// Stand-in for ShareSDK's Platform (used only as a parameter type).
package cn.sharesdk.framework;

public class Platform {
}
