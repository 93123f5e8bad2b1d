/*
 * Drives the app's request layer against the stub server. Each request posts a Message to a
 * main-looper Handler, which keeps a copy in reply and records every what code in codes. await
 * clears reply and polls until the next message arrives, so each step reads its own answer. The
 * tests cover page parsing, login, meeting parsing, vote counts, downloads, uploads, picture
 * caching and network failures.
 */
package com.milelio.gongqing.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.milelio.gongqing.Backend;
import com.milelio.gongqing.FusionCode;
import com.milelio.gongqing.bean.Meeting;
import com.milelio.gongqing.bean.PageNews;
import com.milelio.gongqing.bean.Vote;
import com.milelio.gongqing.http.ConnectionTask;
import com.milelio.gongqing.http.Request;
import com.milelio.gongqing.http.UploadUtil;
import com.milelio.gongqing.logic.requestimp.TaskLoginRequest;
import com.milelio.gongqing.logic.requestimp.VoteOneRequest;
import com.milelio.gongqing.logic.requestimp.VotelistRequest;
import com.milelio.threadpool.http.ConnectionLogic;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RequestLayerTest {

	private StubServer server;
	private Message reply;
	private final List<Integer> codes = new ArrayList<>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Message.obtain copies the message because the looper recycles the original after
			// handleMessage returns.
			reply = Message.obtain(msg);
			codes.add(msg.what);
		}
	};

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
	}

	private Message await() {
		// Clearing first stops a message from an earlier request from being taken as this
		// request's answer.
		reply = null;
		Backend.waitFor(() -> reply != null);
		return reply;
	}

	@Test
	public void listPageIsParsedByRequestManager() {
		RequestManager.getInstance().sendGetNewlistRequst(handler, false, "news/getlist", 2, 10);
		Message msg = await();
		assertEquals(300, msg.what);
		PageNews page = RequestManager.getInstance().doGetNewlistResult(msg.obj.toString());
		// The parsed page must report page 2 of 2 and three items, the first with id 211.
		assertEquals(2, page.getCurpage());
		assertEquals(2, page.getTotalpage());
		assertEquals(3, page.getNewslist().size());
		assertEquals(211, page.getNewslist().get(0).id);
	}

	@Test
	public void desLoginChecksThePassword() throws Exception {
		TaskLoginRequest request = new TaskLoginRequest();
		request.setUrl("Task/login");
		request.setHandler(handler);
		// The same user logs in twice: the right password gives result 1000 and a wrong one gives
		// 1262.
		request.doJSONRequest(false, "zhangsan", "123456", "");
		assertEquals(1000, ((JSONObject) await().obj).getInt("result"));
		request.doJSONRequest(false, "zhangsan", "wrong", "");
		assertEquals(1262, ((JSONObject) await().obj).getInt("result"));
	}

	@Test
	public void meetingLocationWithoutCommaGivesNoPlace() throws Exception {
		JSONObject data = new JSONObject().put("address_location", "32.0603");
		for (String k : new String[] { "arrange", "call_date", "attendee", "name", "call_address", "attention", "material" }) {
			data.put(k, "座谈会");
		}
		// Parsed without any request: the JSON with result 1000 and the data object is built here.
		Meeting meeting = RequestManager.getInstance().doGetMeetResult(new JSONObject().put("result", 1000).put("data", data).toString(), "1004");
		assertEquals("座谈会", meeting.name);
		// Joining lat and lng checks both are empty in one assertion, because a location without a
		// comma cannot be split in two.
		assertEquals("", meeting.lat + meeting.lng);
	}

	@Test
	public void aVoteChangesTheCountsOfTheNextVoteList() {
		RequestManager.getInstance().sendVotelistRequst(handler, false, "vote/getvote");
		// reply still holds the list message after await, so the list is parsed again for the vote
		// id and the first item's id.
		int before = VotelistRequest.doGetVoteList(await().obj.toString()).listVoteItem.get(0).num;
		Vote vote = VotelistRequest.doGetVoteList(reply.obj.toString());
		VoteOneRequest voting = new VoteOneRequest();
		voting.setUrl("vote/voting");
		voting.setHandler(handler);
		// One vote for the first item; the next list must show that item's count raised by one.
		voting.doJSONRequest(false, vote.id, vote.listVoteItem.get(0).id);
		assertEquals(300, await().what);
		RequestManager.getInstance().sendVotelistRequst(handler, false, "vote/getvote");
		assertEquals(before + 1, VotelistRequest.doGetVoteList(await().obj.toString()).listVoteItem.get(0).num);
	}

	@Test
	public void startDownloadSavesTheFileUnderSdPath() {
		RequestManager.getInstance().startDownload(handler, "http://files.league-portal.example/media/pictorial-01.pdf", "p1.pdf");
		// The condition checks the what code, so any message that comes before the success one is
		// passed over.
		Backend.waitFor(() -> reply != null && reply.what == FusionCode.MSG_DOWNLOAD_SUCCESS);
		File file = new File(LogicFace.sdPath, "p1.pdf");
		// The success message carries the saved file's path, which is LogicFace.sdPath joined with
		// the given name.
		assertEquals(file.getPath(), reply.obj);
		assertEquals(40960, file.length());
	}

	@Test
	public void uploadedPhotosAreKeptByTheServer() throws Exception {
		File photo = File.createTempFile("photo", ".jpg");
		FileOutputStream out = new FileOutputStream(photo);
		out.write(new byte[] { (byte) 0xff, (byte) 0xd8, 1, 2, 3 });
		out.close();
		// The ids travel as a JSON data query parameter, and the server is then asked how many
		// uploads it holds for user 1 and task 12.
		String answer = new UploadUtil().post("http://api.youth-tasks.example/Task/uploadimg?data={\"userid\":\"1\",\"taskid\":\"12\"}",
				null, Collections.singletonMap("userfile0", photo), null);
		assertEquals(1000, new JSONObject(answer).getInt("result"));
		assertEquals(1, server.uploadCount("1", "12"));
	}

	@Test
	public void pictureManagerFetchesThenServesFromItsCache() {
		// nanoTime makes the URL new on every run, so the first getBitmap finds nothing cached and
		// returns null while it fetches.
		String url = "http://img.league-portal.example/index/slide" + System.nanoTime() + ".png";
		assertNull(PictureManager.getInstance().getBitmap(url, handler));
		Backend.waitFor(() -> reply != null);
		assertEquals(FusionCode.GET_PIC_SUCCESS, reply.what);
		assertEquals(480, ((Bitmap) reply.obj).getWidth());
		// The second call returns a bitmap at once, from the cache the first call filled.
		assertNotNull(PictureManager.getInstance().getBitmap(url, handler));
	}

	@Test
	public void silentServerTimesOutAndRefusedConnectionFails() throws Exception {
		// Port 0 lets the system pick a free port.
		ServerSocket silent = new ServerSocket(0);
		new Thread(() -> {
			try {
				Socket held = silent.accept();
				// Accepts the connection, then holds it for 5 seconds without answering, so the
				// request has to time out.
				Thread.sleep(5000);
				held.close();
			} catch (Exception ignored) {
			}
		}).start();
		Request listener = new Request();
		listener.setHandler(handler);
		ConnectionTask task = new ConnectionTask(listener, 300, handler, 0, true);
		task.setTimer(FusionCode.timer);
		task.setHttpUrl("http://127.0.0.1:" + silent.getLocalPort() + "/news/getlist");
		ConnectionLogic.getInstance().addRequest(task);
		// Checks codes, the record of every message, rather than only the latest reply.
		Backend.waitFor(() -> codes.contains(FusionCode.NETWORK_TIMEOUT_ERROR));
		silent.close();

		ServerSocket gone = new ServerSocket(0);
		// Opening and then closing a socket gives a port with nothing listening, so the connection
		// is refused.
		int closed = gone.getLocalPort();
		gone.close();
		reply = null;
		Request refused = new Request("http://127.0.0.1:" + closed + "/index/getmenus");
		refused.setHandler(handler);
		refused.sendGetRequest(false);
		assertEquals(FusionCode.NETWORK_ERROR, await().what);
	}
}
