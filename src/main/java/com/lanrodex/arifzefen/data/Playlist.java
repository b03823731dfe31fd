/*
 * Groups two enums that map playlist kinds to display labels and database identifiers:
 * UserPlaylistEnum gives per-user lists a database name and a login requirement, while
 * AutoPlaylistEnum supplies the column or expression used to order community lists.
 */
package com.lanrodex.arifzefen.data;

/**
 * class Playlist listing {@link UserPlaylistEnum} and {@link AutoPlaylistEnum} classes
 *
 */
public class Playlist {

	public static enum UserPlaylistEnum {
		CURRENT_QUEUE, USER_FAVORITES;
		@Override
		public String toString() {
			switch (this) {
			case CURRENT_QUEUE: 	return "Songs Playing Now";
			case USER_FAVORITES:    return "My Favorites";
			default: 				return null;
			}
		}
		public String toDatabaseName() {
			switch (this) {
			case CURRENT_QUEUE:		return "active_queue";
			case USER_FAVORITES:	return "user_favorites";
			default: 				return null;
			}
		}
		/**
		 * Only USER_FAVORITES needs a login; CURRENT_QUEUE falls to default and returns false.
		 */
		public boolean requireLogin() {
			switch (this) {
			case USER_FAVORITES:  	return true;
			default: 				return false;
			}
		}
	}
	
	public static enum AutoPlaylistEnum {
		MOST_PLAYED, MOST_RECENT, MOST_LIKED, RANDOM;
		/**
		 * Returns an SQL ordering term; RANDOM returns the function call RANDOM() rather than a
		 * column name, so it has to be placed into the query unquoted.
		 */
		public String getDatabaseSortColumn() {
			switch (this) {
			case MOST_PLAYED: return "access_cnt";
			case MOST_RECENT: return "created_at";
			case MOST_LIKED:  return "likes";
			case RANDOM:      return "RANDOM()";
			default: 		  return null;
			}
		}
		@Override
		public String toString() {
			switch (this) {
			case MOST_PLAYED: return "Most Played";
			case RANDOM:      return "Random 20";
			case MOST_RECENT: return "Most Recent";
			case MOST_LIKED:  return "Most Liked";
			default: 		  return null;
			}
		}
	}

}
