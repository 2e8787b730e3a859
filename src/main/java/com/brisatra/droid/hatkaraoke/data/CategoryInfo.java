/*
 * Maps a fixed set of category ids, kept as strings, to a drawable resource for each, so that a
 * category can be shown by its icon. Each constant pairs exactly one id with one drawable. The ids
 * are not contiguous: for example, they jump from 2 to 10 and from 28 to 30.
 */
package com.brisatra.droid.hatkaraoke.data;

import com.brisatra.droid.hatkaraoke.R;

public enum CategoryInfo {
	/**
	 * The only negative id. As the first constant it also has ordinal zero.
	 */
	OTHER("-1", R.drawable.category_other),
	MOST_POPULAR("0", R.drawable.category_popular),
	FILM_AND_ANIMATION("1", R.drawable.category_movie_anime),
	AUTOS_AND_VEHICLE("2", R.drawable.category_vehicle),
	MUSIC("10", R.drawable.category_music),
	PETS_AND_ANIMALS("15", R.drawable.category_animal),
	SPORTS("17", R.drawable.category_sport),
	SHORT_MOVIES("18", R.drawable.category_ss),
	TRAVEL_AND_EVENTS("19", R.drawable.category_travel),
	GAMING("20", R.drawable.category_game),
	VIDEOBLOGGING("21", R.drawable.category_blog),
	PEOPLE_AND_BLOGS("22", R.drawable.category_blog),
	COMEDY("23", R.drawable.category_comedy),
	ENTERTAINMENT("24", R.drawable.category_entertainment),
	NEWS_AND_POLITICS("25", R.drawable.category_news),
	HOWTO_AND_STYLE("26", R.drawable.category_style),
	EDUCATION("27", R.drawable.category_education),
	SCIENCE_AND_TECHNOLOGY("28", R.drawable.category_science),
	
	MOVIES("30", R.drawable.category_movie),
	ANIME_ANIMETION("31", R.drawable.category_anime),
	ACTION_ADVENTURE("32", R.drawable.category_action),
	CLASSICS("33", R.drawable.category_classic),
	COMEDY2("34", R.drawable.category_comedy),
	DOCUMENTARY("35", R.drawable.category_documentary),
	DRAMA("36", R.drawable.category_drama),
	FAMILY("37", R.drawable.category_family),
	FOREIGH("38", R.drawable.category_country),
	HORROR("39", R.drawable.category_horror),
	SF_FANTASY("40", R.drawable.category_sf),
	THRILLER("41", R.drawable.category_suspense),
	SHORTS("42", R.drawable.category_ss),
	SHOWS("43", R.drawable.category_program),
	TRAILERS("44", R.drawable.category_trailer);

	/**
	 * The id is stored as text, so it only matches another string with exactly the same
	 * characters: "10" and "010" are different ids.
	 */
	private String mId;
	/**
	 * The drawable is not unique per constant: VIDEOBLOGGING and PEOPLE_AND_BLOGS both use
	 * category_blog, and COMEDY and COMEDY2 both use category_comedy.
	 */
	private int mResId;

	CategoryInfo(String id, int resId) {
		mId = id;
		mResId = resId;
	}

	public String getId() {
		return mId;
	}

	public int getResId() {
		return mResId;
	}
}
