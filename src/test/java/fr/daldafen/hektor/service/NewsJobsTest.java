/*
 * Signs in and reads the news feed by page, the news of a property and the comments; then adds a
 * news item and a comment and checks that later reads, notifications included, reflect them.
 */
package fr.daldafen.hektor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fr.daldafen.hektor.StandIn;
import fr.daldafen.hektor.rest.DataManagerContract;

import java.util.Arrays;
import java.util.Set;

import org.junit.Test;

public class NewsJobsTest extends StandIn {

	@Test
	public void newsCommentsAndNotificationsChangesAreSeenByTheNextRead() {
		login("marie", "marie123");
		// Page 0 holds ten items and page 1 the remaining four, 11 to 14.
		assertEquals(10, run(l -> helper.getNewsfeed(0, false, l)).rows().size());
		assertEquals(Set.of("11", "12", "13", "14"), run(l -> helper.getNewsfeed(1, false, l)).set("external_id"));
		assertEquals(Arrays.asList("3"), run(l -> helper.getPropertyNewsfeed(false, "9", l)).column("external_id"));
		assertEquals(Set.of("Paul", "Sophie"), run(l -> helper.getComments("1", DataManagerContract.ALL_COMMENTS, false, l))
				.set("n_first_name"));

		String id = run(l -> helper.insertNews("Portes ouvertes samedi", "agence", "", "", l)).value("external_id");
		run(l -> helper.insertComment("1", "Je la fais visiter demain", l));

		assertEquals("Portes ouvertes samedi", run(l -> helper.getNewsById(id, l)).value("content"));
		// News 1 starts with two comments, from Paul and Sophie, and the one inserted above brings
		// it to three.
		assertEquals("3", run(l -> helper.getNewsById("1", l)).value("comments_count"));
		assertTrue(run(l -> helper.getComments("1", DataManagerContract.ALL_COMMENTS, false, l)).column("text")
				.contains("Je la fais visiter demain"));

		Result notifications = run(l -> helper.getNotifications(l));
		// reading news 1 took its notification as read
		assertEquals(Set.of("2", "3"), notifications.set("id"));
		// author_image must end with an image path built from the same notification's authorId.
		assertTrue(notifications.value("author_image").endsWith("/images/users/" + notifications.value("authorId") + ".png"));
	}
}
