/* Part of the stand-in for the app's REST server (see StandInServer): what the app asks at its start. */
package standin;

import java.util.Map;

import static standin.StandInServer.ok;
import static standin.StandInServer.row;

class Start {
	static void install(final StandInServer s) {
		// 版本检查: code "0" 为最新, "1" 有新版本 (forced "1" 为强制更新)
		s.on("version/getVersion", req -> {
			Map<String, Object> latest = s.table("version").get(0);
			String[] have = req.get("client_ver", "0").split("\\.");
			String[] last = String.valueOf(latest.get("version")).split("\\.");
			for (int i = 0; i < Math.max(have.length, last.length); i++) {
				int a = i < have.length ? Integer.parseInt(have[i]) : 0;
				int b = i < last.length ? Integer.parseInt(last[i]) : 0;
				if (a < b) {
					return ok("message", latest.get("message"), "url", latest.get("url"), "forced", latest.get("forced"));
				} else if (a > b) {
					break;
				}
			}
			return row("code", "0", "message", "已是最新版本", "url", "", "forced", "0");
		});
		// 省市列表, 原样缓存在客户端
		s.on("provinceCity/getState", req -> ok("province", s.table("province")));
	}
}
