/*
 * Checks that contact data comes back from the server and is parsed into model objects. A user
 * list is fetched through a session whose web token was made stale by a second login, so the
 * fetcher must take a new token and ask again. Contact, shop, ticket and account-profile requests
 * go through HttpChannel.asyncPostRequest or asyncGetAccountProfile with a shared Result callback.
 * The test then blocks on await() and reads the first delivered value. An unknown uid must end in
 * the callback's error path instead.
 */
package com.alibaba.mobileim.channel.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.mobileim.channel.ChannelSession;
import com.alibaba.mobileim.channel.ChannelTestSupport;
import com.alibaba.mobileim.channel.ChannelTestSupport.Result;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.http.WebTokenProvider;
import com.alibaba.mobileim.channel.profile.AccountProfile;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContactFetchTest {

	/**
	 * Builds the single-entry parameter map that the profile endpoints take, keyed "uid"; each
	 * call returns a new mutable map.
	 */
	private static Map<String, String> uid(String id) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", id);
		return params;
	}

	@SuppressWarnings("unchecked")
	@Test
	public void userListAndStatusesAreFetchedInPagesAndParsed() {
		ChannelSession alice = ChannelTestSupport.login("alice", "alice-pw");
		// a stale web token is refused once, fetched anew and the page asked again
		String stale = WebTokenProvider.getInstance().getWebToken(alice);
		// Asks for a token on a second login of the same account, which leaves the token held in
		// stale behind for the fetcher run next on the first session.
		WebTokenProvider.getInstance().getWebToken(ChannelTestSupport.login("alice", "alice-pw"));
		Result list = new Result();
		// run() is called directly, so the fetch takes place on the test thread, and its result
		// reaches list through the callback.
		new UserListFetcher(alice, Arrays.asList("cnhhupanbob", "cnhhupancarol"), list).run();
		// The fetcher delivers one value: a map from each requested id to its parsed ShopDetails,
		// so two ids give size 2.
		Map<String, ShopDetails> users = (Map<String, ShopDetails>) list.await().values[0];
		assertEquals(2, users.size());
		assertEquals("Bob's Shop", users.get("cnhhupanbob").getOwnerName());
		// After the refusal the provider holds a new token for the first session, which shows the
		// fetcher refreshed it.
		assertNotEquals(stale, WebTokenProvider.getInstance().getWebToken(alice));

		Result status = new Result();
		// Unlike the user list, the status fetch takes no session; it is given only the ids and
		// the callback.
		new UserStatusFetcher(Arrays.asList("cnhhupanalice", "cnhhupanbob"), status).run();
		Map<String, StatusHolder> statuses = (Map<String, StatusHolder>) status.await().values[0];
		assertEquals(2, statuses.size());
		assertTrue(statuses.containsKey("cnhhupanalice"));
	}

	@Test
	public void contactShopTicketsAndAccountProfileAreParsed() {
		ChannelSession alice = ChannelTestSupport.login("alice", "alice-pw");
		Result contact = new Result();
		HttpChannel.getInstance().asyncPostRequest(HttpChannel.getWxapiDomain() + "api/profile/getContactInfo.json",
				uid("cntaobaobob"), new ContactInfoCallback(contact));
		ShopInfo info = (ShopInfo) contact.await().values[0];
		assertEquals("Bob & Sons", info.getShopName());
		// The identity field is parsed as an int from the same contact reply that carries the shop
		// name.
		assertEquals(1, info.getIdentity());

		Result shop = new Result();
		HttpChannel.getInstance().asyncPostRequest(HttpChannel.getWxapiDomain() + "api/profile/getShopInfo.json",
				uid("cntaobaobob"), new ShopInfoCallback(shop));
		assertEquals("Bob & Sons", ((ShopInfo) shop.await().values[0]).getShopName());

		Map<String, String> params = new HashMap<String, String>();
		params.put("sellerId", "cntaobaobob");
		params.put("buyerId", "cntaobaoalice");
		Result tickets = new Result();
		// The ticket reply is parsed into counts on each side, and both the buyer and the seller
		// side come back as 1 here.
		HttpChannel.getInstance().asyncPostRequest(HttpChannel.getWxapiDomain() + "api/coupon/getTickets.json", params,
				new TicketCallback(tickets));
		TicketList list = (TicketList) tickets.await().values[0];
		assertEquals(1, list.buyerAppliedCount);
		assertEquals(1, list.sellerOfferedCount);

		Result profile = new Result();
		HttpChannel.getInstance().asyncGetAccountProfile(alice, profile);
		AccountProfile account = (AccountProfile) profile.await().values[0];
		assertEquals("Alice Wong", account.getOwnerName());
		// Fetching the profile also updates a flag on the session itself, not only the returned
		// AccountProfile.
		assertTrue(alice.isReceiveWwPcOnline());
	}

	@Test
	public void unknownContactIsAnError() {
		// bind() alone is enough here, so no login is made before the request.
		ChannelTestSupport.bind();
		Result contact = new Result();
		HttpChannel.getInstance().asyncPostRequest(HttpChannel.getWxapiDomain() + "api/profile/getContactInfo.json",
				uid("cntaobaonobody"), new ContactInfoCallback(contact));
		// An unknown uid reaches onError with code 11, not onSuccess, so await() returns a Result
		// whose code is set.
		assertEquals(11, contact.await().code);
	}
}
