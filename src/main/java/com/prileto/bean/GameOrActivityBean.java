/*
 * Models days of matches and activities from the server. getGames parses a JSON array into
 * GameOrActivityBean objects, each with a day and a matchactivity list. getGames4Myself flattens
 * those into one list of GameOrActivity rows, putting a header row of type 1 before each day's
 * entries, with the day carried in startTime.
 */
package com.prileto.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class GameOrActivityBean implements Serializable {

	private static final long serialVersionUID = -2482682348757957381L;

	public String day;
	public int pointFlag;
    public int flag;//1表示可以记点击hole

	public String name;
	public String startTime;

	public String id;
	public int scoreflag;
	public String createuser;

	public List<GameOrActivity> matchactivity;

	public static class GameOrActivity implements Serializable {
		private static final long serialVersionUID = 929451149693066808L;

		public int type;//1表示日期标题项

		public String name;
		public String startTime;

		public String id;
		public int scoreflag;//是否已经报名，0-未报名，1-已报名
        public String createuser;//创建者Id

        public int flag;//1表示可以记点击hole

		/**
		 * Returns this so a header row can be built in one expression; it reuses startTime to hold
		 * the day text.
		 */
		public GameOrActivity setType(int type, String day) {
			this.type = type;
			startTime = day;
			return this;
		}
	}


	/**
	 * 获取比赛集合
	 */
	public static List<GameOrActivityBean> getGames(String games) {

		Gson gson = new Gson();
		Type listType = new TypeToken<ArrayList<GameOrActivityBean>>(){}.getType();
		List<GameOrActivityBean> tLists = gson.fromJson(games, listType);

		return tLists;

	}

	/**
	 * Example: [{day:D1, matchactivity:[a,b]}, {day:D2, matchactivity:null}, {day:D3,
	 * matchactivity:[c]}] gives [header D1, a, b, header D3, c]. A day with a null list gets no
	 * header, while an empty list gives a header alone. Null or empty input returns an empty list,
	 * never null.
	 */
	public static List<GameOrActivity> getGames4Myself(String games) {

		Gson gson = new Gson();
		Type listType = new TypeToken<ArrayList<GameOrActivityBean>>(){}.getType();
		List<GameOrActivityBean> tLists = gson.fromJson(games, listType);
		List<GameOrActivity> mListGame = new ArrayList<GameOrActivity>();
		if (tLists != null && !tLists.isEmpty()) {
			for (GameOrActivityBean gameOrActivity: tLists) {
				if (gameOrActivity.matchactivity != null) {
					mListGame.add(new GameOrActivity().setType(1, gameOrActivity.day));
					mListGame.addAll(gameOrActivity.matchactivity);
				}
			}
			return mListGame;
		} else {
			return mListGame;
		}
	}

}
