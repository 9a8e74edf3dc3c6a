/*
 * Runs Robolectric tests of the question-feedback form. open seeds cloud.questionData for two
 * languages, starts QuestionFeedbackActivity by Intent with a user id, and waits until the start
 * time is filled, which marks the load as done. Helpers drive the pop-up pickers, the text fields
 * and the picture grid, and read toasts and tip visibility. A test ContentProvider registered
 * under the media authority serves picture paths to the image picker. The tests follow loading,
 * picking, picture choice, the ordered checks on submit, the send with its zip, network failures,
 * and the phone and e-mail patterns.
 */
package com.ixvizo.questionfeedback;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.ixvizo.questionfeedback.utils.FileUtils;
import com.ixvizo.questionfeedback.utils.ValidatorUtils;
import com.ixvizo.questionfeedback.view.imagepicker.activity.ImagePickerActivity;
import com.ixvizo.questionfeedback.view.pickerview.DateTimePickerView;
import com.ixvizo.questionfeedback.view.pickerview.PickerView;
import com.sdk.opple.StandInHarness;
import com.sdk.opple.applicaition.IxvizoApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import standin.CloudStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The question-feedback screen, started by its Intent as Android starts it, the cloud stand-in answering. */
public class QuestionFeedbackTest extends StandInHarness {

	/**
	 * Two categories with sub-lists (1: 11, 12; 2: 21) and two jobs (5, 6). The form preselects
	 * the first of each, which is why the sent form carries qu_cls 1, qu_sub_cls 11 and job 5.
	 */
	private static final String DATA = "{\"qu\":[{\"id\":1,\"name\":\"Light\",\"subs\":[{\"id\":11,\"name\":\"Flicker\"},{\"id\":12,\"name\":\"Dim\"}]},"
			+ "{\"id\":2,\"name\":\"App\",\"subs\":[{\"id\":21,\"name\":\"Crash\"}]}],"
			+ "\"job\":[{\"id\":5,\"name\":\"Owner\"},{\"id\":6,\"name\":\"Installer\"}]}";

	private QuestionFeedbackActivity open(boolean withData) throws Exception {
		// true serves DATA; false serves an answer without lists, through the String form.
		return open(withData ? DATA : null);
	}

	/** Opens the screen with the server holding data (none: an answer without lists) and waits for the load. */
	private QuestionFeedbackActivity open(String data) throws Exception {
		// Both languages are cleared first so that data from an earlier open never remains. With
		// null no entry is put at all.
		cloud.questionData.clear();
		if (data != null) {
			cloud.questionData.put("en", new JSONObject(data));
			// The second language differs only in the first category name and the first job name,
			// so a test can tell which language was loaded.
			cloud.questionData.put("zh", new JSONObject(data.replace("Light", "灯").replace("Owner", "业主")));
		}
		// ixvizoId is the user id that the form later sends as uid.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), QuestionFeedbackActivity.class).putExtra("ixvizoId", "101");
		final QuestionFeedbackActivity page = Robolectric.buildActivity(QuestionFeedbackActivity.class, i).setup().get();
		// The start time is set when loading finishes, even for an empty answer, so its text
		// serves as the done signal.
		waitFor(() -> text(page, R.id.tv_questiontimestart).length() > 0);
		return page;
	}

	/**
	 * Polls for up to 5 s, draining the main looper between tries, then asserts.
	 */
	private void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 100 && !done.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static View popup() {
		// Returns the content of the newest PopupWindow, so it must be called after the pop-up has
		// opened.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Opens a list pop-up by its row, turns its wheel to position and confirms. */
	private static void pick(Activity a, int row, int position) {
		// A click on the row opens its pop-up; popup() is looked up again for the confirm button
		// because the same newest window holds both.
		a.findViewById(row).performClick();
		((PickerView) popup().findViewById(R.id.pickview)).setValue(position);
		popup().findViewById(R.id.tv_confirm).performClick();
	}

	private static String submit(Activity a) {
		a.findViewById(R.id.btn_confirm).performClick();
		// Failed checks show a toast, so the latest toast text tells which check stopped the
		// submit.
		return ShadowToast.getTextOfLatestToast();
	}

	private static View cell(Activity a, int position) {
		// Idles first so the RecyclerView has laid out its cells; findViewByPosition returns null
		// for a position that is not laid out.
		shadowOf(Looper.getMainLooper()).idle();
		return ((RecyclerView) a.findViewById(R.id.rcv_picselect)).getLayoutManager().findViewByPosition(position);
	}

	private static File picture(String name) throws IOException {
		// Each picture is a small text file in the cache dir whose content is "picture " plus its
		// name, which the zip check reads back.
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileWriter w = new FileWriter(f);
		w.write("picture " + name);
		w.close();
		return f;
	}

	/** The media store of the phone: the pictures given to it. */
	public static class Media extends android.content.ContentProvider {
		/**
		 * Static because Robolectric creates the provider itself; the test fills the list before
		 * registering it.
		 */
		static final ArrayList<String> pictures = new ArrayList<>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			// Only URIs whose path contains "images" get rows, one per path, and other queries get
			// an empty cursor. addRow with one value requires a one-column projection.
			if (uri.getPath().contains("images")) {
				for (String p : pictures) {
					c.addRow(new Object[]{p});
				}
			}
			return c;
		}

		/**
		 * The remaining operations do nothing; only query is used.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void loadsTheChoicesInTheLanguageOfThePhone() throws Exception {
		QuestionFeedbackActivity page = open(true);
		assertEquals("Light", text(page, R.id.tv_classifyone));
		assertEquals("Flicker", text(page, R.id.tv_classifytwo));
		assertEquals(View.VISIBLE, page.findViewById(R.id.rl_classifytwo).getVisibility());
		assertEquals("Owner", text(page, R.id.tv_job));
		// The pattern includes the label, and the end text has End replaced by Start so the same
		// pattern parses it.
		SimpleDateFormat shown = new SimpleDateFormat("'Start : 'yyyy-MM-dd HH:mm");
		long start = shown.parse(text(page, R.id.tv_questiontimestart)).getTime();
		long end = shown.parse(text(page, R.id.tv_questiontimeend).replace("End", "Start")).getTime();
		// The default range is the five minutes ending about now: end minus start is 300000 ms,
		// and end lies within 61 s of the clock, allowing for the minute precision of the format.
		assertEquals(5 * 60000, end - start);
		assertTrue(Math.abs(System.currentTimeMillis() - end) < 61000);
		assertEquals("4、When it happened", text(page, R.id.tv_title4));

		// A Chinese locale makes the screen load the other language's lists. The finally block
		// goes back to Locale.US so later tests read English.
		Locale.setDefault(Locale.CHINA);
		try {
			page = open(true);
			assertEquals("灯", text(page, R.id.tv_classifyone));
			assertEquals("业主", text(page, R.id.tv_job));
		} finally {
			Locale.setDefault(Locale.US);
		}
	}

	@Test
	public void choicesInTheirPickers() throws Exception {
		QuestionFeedbackActivity page = open(true);
		// Picking position 1 (App) clears the sub-category and shows the category tip until a
		// sub-category is chosen.
		pick(page, R.id.rl_classifyone, 1);
		assertEquals("App", text(page, R.id.tv_classifyone));
		assertEquals("", text(page, R.id.tv_classifytwo));
		assertEquals(View.VISIBLE, page.findViewById(R.id.tv_tipclassify).getVisibility());
		pick(page, R.id.rl_classifytwo, 0);
		assertEquals("Crash", text(page, R.id.tv_classifytwo));
		assertEquals(View.INVISIBLE, page.findViewById(R.id.tv_tipclassify).getVisibility());
		pick(page, R.id.rl_job, 1);
		assertEquals("Installer", text(page, R.id.tv_job));

		page.findViewById(R.id.rl_questiontimestart).performClick();
		DateTimePickerView time = (DateTimePickerView) popup().findViewById(R.id.datePickerView);
		// Months in GregorianCalendar start at zero, so 1 is February, shown as 2020-02-03 04:05.
		time.setSelectedDate(new GregorianCalendar(2020, 1, 3, 4, 5));
		popup().findViewById(R.id.tv_confirm).performClick();
		assertEquals("Start : 2020-02-03 04:05", text(page, R.id.tv_questiontimestart));
		// The picker keeps to its range: before 2017-07-27 21:30 is that moment.
		page.findViewById(R.id.rl_questiontimeend).performClick();
		((DateTimePickerView) popup().findViewById(R.id.datePickerView)).setSelectedDate(new GregorianCalendar(2016, 0, 1, 8, 0));
		popup().findViewById(R.id.tv_confirm).performClick();
		assertEquals("End : 2017-07-27 21:30", text(page, R.id.tv_questiontimeend));

		type(page, R.id.et_questiondetail, "It flickers");
		// The counter shows the length against the 500-character limit; "It flickers" has 11
		// characters.
		assertEquals("11/500", text(page, R.id.tv_questiondetail_num));
		type(page, R.id.et_sku, "123456789");
		// The SKU field keeps at most 8 characters, so the ninth is dropped.
		assertEquals("12345678", text(page, R.id.et_sku));
		assertEquals(View.GONE, page.findViewById(R.id.ll_deviceinfo).getVisibility());
		// The device-info check box shows the SKU and MAC fields, which are hidden at first.
		page.findViewById(R.id.ck_deviceinfo).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.ll_deviceinfo).getVisibility());
	}

	@Test
	public void picksUpToThreePicturesAndRemovesOne() throws Exception {
		// The list is cleared because, being static, it outlives each test.
		Media.pictures.clear();
		for (String n : new String[]{"a.jpg", "b.jpg", "c.jpg", "d.jpg"}) {
			Media.pictures.add(picture(n).getPath());
		}
		// Registers Media under the media authority, so media-store queries reach it.
		Robolectric.setupContentProvider(Media.class, "media");
		QuestionFeedbackActivity page = open(true);
		RecyclerView grid = (RecyclerView) page.findViewById(R.id.rcv_picselect);
		// With no pictures the grid holds only the add cell.
		assertEquals(1, grid.getAdapter().getItemCount());
		cell(page, 0).performClick();
		Intent ask = shadowOf(page).getNextStartedActivity();
		assertEquals(ImagePickerActivity.class.getName(), ask.getComponent().getClassName());

		ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, ask).setup().get();
		assertEquals("Album", text(picker, R.id.tv_imagepicker_title));
		GridView media = (GridView) picker.findViewById(R.id.gv_imagepicker);
		// The picker has one entry more than the four pictures; the loop clicks positions 1 to 4,
		// the pictures.
		assertEquals(5, media.getAdapter().getCount());
		for (int i = 1; i <= 4; i++) {
			media.performItemClick(null, i, i);
		}
		// The fourth click is refused at the limit of three, so the button reads 3/3 and the
		// result holds the first three paths.
		assertEquals("Done (3/3)", text(picker, R.id.btn_imagepicker_confirm));
		picker.findViewById(R.id.btn_imagepicker_confirm).performClick();
		assertTrue(picker.isFinishing());
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals(Media.pictures.subList(0, 3), result.getStringArrayListExtra("selectItems"));
		// receiveResult hands the picker's result Intent back to the form, as a returning picker
		// would.
		shadowOf(page).receiveResult(ask, Activity.RESULT_OK, result);

		assertEquals(3, grid.getAdapter().getItemCount());
		// Deleting the middle picture leaves two pictures plus an add cell, so the count stays 3
		// and the add cell moves to position 2.
		cell(page, 1).findViewById(R.id.tv_questionimage_delete).performClick();
		assertEquals(3, grid.getAdapter().getItemCount());
		assertEquals(View.VISIBLE, cell(page, 2).findViewById(R.id.tv_questionimage_add).getVisibility());

		// The picker opens again with the two left chosen.
		cell(page, 2).performClick();
		Intent again = shadowOf(page).getNextStartedActivity();
		// imagePaths carries the remaining paths in their order, a.jpg and c.jpg.
		assertEquals(Arrays.asList(Media.pictures.get(0), Media.pictures.get(2)), again.getStringArrayListExtra("imagePaths"));
	}

	@Test
	public void theChecksRunInTheirOrder() throws Exception {
		// Counts earlier feedbacks so the end can check that none of these submits reached the
		// server.
		int sent = cloud.feedbacks.size();
		// An answer without categories or jobs leaves nothing chosen but still sets the time range.
		QuestionFeedbackActivity empty = open(false);
		// Only the first failing check gives the toast, while all failing tips show at once. The
		// SKU and time tips stay hidden because device info is off and the default range passes.
		assertEquals("Choose the problem category", submit(empty));
		for (int tip : new int[]{R.id.tv_tipclassify, R.id.tv_tipdetail, R.id.tv_tipjob, R.id.tv_tipname, R.id.tv_tipphoneemail}) {
			assertEquals(View.VISIBLE, empty.findViewById(tip).getVisibility());
		}
		assertEquals(View.INVISIBLE, empty.findViewById(R.id.tv_tipsku).getVisibility());
		assertEquals(View.INVISIBLE, empty.findViewById(R.id.tv_tiptime).getVisibility());

		// Categories but no jobs: the position is asked for after the description and the time.
		QuestionFeedbackActivity noJob = open(DATA.replaceAll("\"job\":\\[.*\\]", "\"job\":[]"));
		// Categories are preselected here, so the first failure is the empty description.
		assertEquals("Describe the problem", submit(noJob));
		type(noJob, R.id.et_questiondetail, "It flickers");
		assertEquals("Choose your position", submit(noJob));

		QuestionFeedbackActivity page = open(true);
		assertEquals("Describe the problem", submit(page));
		type(page, R.id.et_questiondetail, "It flickers");
		page.findViewById(R.id.ck_deviceinfo).performClick();
		// Seven characters fail the exact length of 8 that applies once device info is on.
		type(page, R.id.et_sku, "1234567");
		assertEquals("Enter the SKU (8 characters)", submit(page));
		type(page, R.id.et_sku, "12345678");
		// The MAC is required only while the device-info fields are shown.
		assertEquals("Enter the MAC", submit(page));
		type(page, R.id.et_mac, "0102030405060000");
		assertEquals("Enter your name", submit(page));
		type(page, R.id.et_name, "Li");
		// "li@home" is neither a phone number nor an e-mail with a dotted domain, so the contact
		// check fails and its tip shows.
		type(page, R.id.et_phoneoremail, "li@home");
		assertEquals("Enter a valid phone number or e-mail", submit(page));
		assertEquals(View.VISIBLE, page.findViewById(R.id.tv_tipphoneemail).getVisibility());
		// Leaves time for any send to arrive before the count is compared.
		Thread.sleep(200);
		assertEquals(sent, cloud.feedbacks.size());
	}

	@Test
	public void submitSendsTheFormWithTheZip() throws Exception {
		// Cleared so that the feedback sent here sits at index 0.
		cloud.feedbacks.clear();
		final QuestionFeedbackActivity page = open(true);
		ArrayList<String> picked = new ArrayList<>(Arrays.asList(picture("x.jpg").getPath(), picture("y.jpg").getPath(), picture("z.jpg").getPath()));
		cell(page, 0).performClick();
		Intent ask = shadowOf(page).getNextStartedActivity();
		// Returns three files as the picker would; the first is then deleted, leaving y.jpg and
		// z.jpg.
		shadowOf(page).receiveResult(ask, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selectItems", picked));
		cell(page, 0).findViewById(R.id.tv_questionimage_delete).performClick();
		type(page, R.id.et_questiondetail, "It flickers");
		type(page, R.id.et_name, "Li");
		type(page, R.id.et_phoneoremail, "+86 138 0013 8000");
		// The defaults for category, job and time pass, so the send starts; the activity finishes
		// once the server answers.
		page.findViewById(R.id.btn_confirm).performClick();

		waitFor(() -> page.isFinishing());
		assertEquals("Feedback 1 received", ShadowToast.getTextOfLatestToast());
		CloudStandIn.Feedback fb = cloud.feedbacks.get(0);
		// Sixteen form fields; those checked below come from the Intent (uid), the preselected
		// choices, the typed text and fixed platform values.
		assertEquals(16, fb.fields.size());
		assertEquals("101", fb.fields.get("uid"));
		assertEquals("1", fb.fields.get("qu_cls"));
		assertEquals("11", fb.fields.get("qu_sub_cls"));
		assertEquals("5", fb.fields.get("job"));
		assertEquals("It flickers", fb.fields.get("qu_desc"));
		assertEquals("+86 138 0013 8000", fb.fields.get("contact"));
		assertEquals("android", fb.fields.get("system"));
		assertEquals("2", fb.fields.get("platform"));
		assertEquals("1.0", fb.fields.get("version")); // the manifest's, which the cloud's version check takes as current
		// edate is checked only by its shape, yyyy-MM-dd HH:mm:ss, because it depends on the
		// clock.
		assertTrue(fb.fields.get("edate").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertTrue(fb.zipName.endsWith("_logimage.zip"));

		// The zip holds the two pictures left and the screen's log, and nothing of earlier tries.
		Set<String> names = new TreeSet<>();
		// The zip arrives as bytes; entries are read in order and only the body of z.jpg is read
		// back.
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(fb.zip));
		for (ZipEntry e; (e = zip.getNextEntry()) != null;) {
			names.add(e.getName());
			if (e.getName().equals("pic/z.jpg")) {
				assertEquals("picture z.jpg", new java.util.Scanner(zip).nextLine());
			}
		}
		// x.jpg, deleted from the grid, must be absent; names are compared as sorted sets, so
		// entry order does not matter.
		assertEquals(new TreeSet<>(Arrays.asList("log/question.log", "pic/y.jpg", "pic/z.jpg")), names);
		// FileUtils.pathPic must be missing or empty after the send.
		assertFalse(new File(FileUtils.pathPic).exists() && new File(FileUtils.pathPic).list().length > 0);
	}

	@Test
	public void aFailedLoadOrSendShowsTheServerErrorTip() throws Exception {
		OkHttpClient client = IxvizoApplication.getOkclient();
		// Builds a client from the current one with an interceptor that throws on every call, so
		// each request fails with IOException as if there were no network.
		OkHttpClient offline = client.newBuilder().addInterceptor(new Interceptor() {
			@Override
			public Response intercept(Chain chain) throws IOException {
				throw new IOException("no network");
			}
		}).build();
		// The screen's requests use the client set here; each finally block puts the original back
		// so later tests are online.
		IxvizoApplication.setOkclient(offline);
		try {
			// A screen opened offline fails its load and shows the server error toast.
			Robolectric.buildActivity(QuestionFeedbackActivity.class, new Intent(RuntimeEnvironment.getApplication(), QuestionFeedbackActivity.class).putExtra("ixvizoId", "101")).setup();
			waitFor(() -> "The server could not be reached, please try again later".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			IxvizoApplication.setOkclient(client);
		}
		// Reopened online so the lists load, leaving the send as the only request to fail.
		final QuestionFeedbackActivity page = open(true);
		type(page, R.id.et_questiondetail, "It flickers");
		type(page, R.id.et_name, "Li");
		type(page, R.id.et_phoneoremail, "li@example.com");
		IxvizoApplication.setOkclient(offline);
		try {
			// Reset so the earlier error toast cannot satisfy the wait.
			ShadowToast.reset();
			page.findViewById(R.id.btn_confirm).performClick();
			waitFor(() -> "The server could not be reached, please try again later".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			IxvizoApplication.setOkclient(client);
		}
		// A failed send keeps the screen open.
		assertFalse(page.isFinishing());
	}

	@Test
	public void phoneAndEmailForms() {
		// Accepted phones include plain digits, a + prefix with spaces, a dash after the area
		// code, and a + with digits only.
		for (String ok : new String[]{"13800138000", "+86 138 0013 8000", "030-1234567", "+31612345678"}) {
			assertTrue(ok, ValidatorUtils.isPhone(ok));
		}
		// Rejected: empty, too short (6 digits), too long (16), a letter, a bare +, a double dash
		// and a leading space.
		for (String bad : new String[]{"", "123456", "1234567890123456", "138-0013-800a", "+", "12--345678", " 13800138000"}) {
			assertFalse(bad, ValidatorUtils.isPhone(bad));
		}
		for (String ok : new String[]{"li@example.com", "li.wei+x@mail.example.cn", "a_b@x-y.de"}) {
			assertTrue(ok, ValidatorUtils.isEmail(ok));
		}
		// Rejected: no dot in the domain, two @, no local part, a domain starting with a dot, a
		// space, and a one-letter top level.
		for (String bad : new String[]{"", "li@home", "li@@example.com", "@example.com", "li@.com", "li @example.com", "li@example.c"}) {
			assertFalse(bad, ValidatorUtils.isEmail(bad));
		}
		// null gives false rather than throwing.
		assertFalse(ValidatorUtils.isPhone(null));
		assertFalse(ValidatorUtils.isEmail(null));
	}
}
