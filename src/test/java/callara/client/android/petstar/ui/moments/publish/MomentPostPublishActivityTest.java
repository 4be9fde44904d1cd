/*
 * Drives the circle page's publish screen against the stub server: a text post with topics, image
 * and video posts, a post the server refuses, topic deletion in the editor, and choosing a
 * location. The public helpers openPublish and publish open the screen from a circle and post, and
 * other tests reuse them; inCircleAgain opens the circle again to check what the server stored.
 * The picker's and topic search's results are handed back with receiveResult instead of running
 * those screens, while the city choice is run for real and its result passed on.
 */
package callara.client.android.petstar.ui.moments.publish;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.airbnb.epoxy.EpoxyModel;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import callara.client.android.AppTestCase;
import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.bean.TopicBean;
import callara.client.android.library.entity.Media;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.location.ChoiceChinaLocationActivity;
import callara.client.android.petstar.ui.media.picker.GalleryFragment;
import callara.client.android.petstar.ui.media.picker.PickerTestUi;
import callara.client.android.petstar.ui.moments.MomentsDetailActivity;
import callara.client.android.petstar.ui.moments.MomentsDetailActivityTest;
import callara.client.android.petstar.ui.moments.adaptermodel.MomentDetailImagesPostModel;
import callara.client.android.petstar.ui.moments.adaptermodel.MomentDetailVideoPostModel;
import callara.client.android.petstar.ui.moments.topic.TopicSearchActivity;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.publicview.PetListSlideView;
import callara.client.android.uilibrary.titlebar.TitleBar;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;

import static android.os.Looper.getMainLooper;
import static callara.client.android.petstar.ui.moments.MomentsTestUi.await;
import static callara.client.android.petstar.ui.moments.MomentsTestUi.listShows;
import static callara.client.android.petstar.ui.moments.MomentsTestUi.root;
import static callara.client.android.petstar.ui.moments.MomentsTestUi.row;
import static callara.client.android.petstar.ui.moments.MomentsTestUi.shows;
import static callara.client.android.petstar.ui.moments.MomentsTestUi.tap;
import static callara.client.android.petstar.ui.moments.MomentsTestUi.tapText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Publishing to a circle from the circle's page: the post shows at the top of the circle at
 * once, and the server has it when the circle is opened again.
 */
public class MomentPostPublishActivityTest extends AppTestCase {

    /** The circle's page and, from its publish button, the publish screen. */
    public static MomentPostPublishActivity openPublish(MomentsDetailActivity circle) {
        final RecyclerView posts = (RecyclerView) circle.findViewById(R.id.post_list_view);
        // Waits until the list has a first row and its adapter has models, so the circle page has
        // loaded before its publish button is tapped.
        await(() -> row(posts, 0) != null && ((YCEpoxyAdapter) posts.getAdapter()).getItemModelsCount() > 0);
        tap(circle.findViewById(R.id.publish_layout));
        MomentPostPublishActivity publish = startNext(MomentPostPublishActivity.class);
        // the input bar joins the editor a second after the screen opened
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        return publish;
    }

    /** Taps Publish; no pet was chosen, so the pet strip opens and I post as myself (its first entry). */
    public static void publish(MomentPostPublishActivity publish, String text) {
        ((TopicEditText) publish.findViewById(R.id.content)).append(text);
        // The title bar's right view is the Publish button; with no pet chosen it opens the pet
        // strip, which the next assertion checks.
        tap(((TitleBar) publish.findViewById(R.id.titleBar)).getRightView());
        PetListSlideView pets = (PetListSlideView) publish.findViewById(R.id.pet_choice_view);
        assertEquals(View.VISIBLE, pets.getVisibility());
        tap(pets.getChildAt(0));
        // The screen finishes once the post goes through, so waiting on isFinishing waits for the
        // server's answer; the refused-publish test shows it stays open otherwise.
        await(publish::isFinishing);
    }

    /** The post as the circle, opened again from the server, shows it. */
    private static MomentPostBean inCircleAgain(long circleId, String text) {
        // A fresh circle page is opened, so the posts come from the server and not from the first
        // page's own list.
        final RecyclerView posts = (RecyclerView) MomentsDetailActivityTest.openCircle(circleId).findViewById(R.id.post_list_view);
        await(() -> listShows(posts, text));
        // Only image and video post models carry a post bean; every other model gives null and is
        // skipped.
        for (EpoxyModel<?> model : ((YCEpoxyAdapter) posts.getAdapter()).getItemModels()) {
            MomentPostBean post = model instanceof MomentDetailImagesPostModel ? ((MomentDetailImagesPostModel) model).getPostBean()
                    : model instanceof MomentDetailVideoPostModel ? ((MomentDetailVideoPostModel) model).getPostBean() : null;
            if (post != null && post.content.contains(text)) {
                return post;
            }
        }
        // The list showed the text, but no image or video post's content held it.
        throw new AssertionError("not in the circle: " + text);
    }

    private static File copy(String name, String suffix) throws Exception {
        // Copies a file from the stub server's data into a new temp file with the given suffix, so
        // the screen works on a file of the test's own.
        File file = File.createTempFile("publish", suffix);
        // REPLACE_EXISTING is needed because createTempFile has already made the target file, and
        // a plain copy would fail on it.
        Files.copy(new File("stubs/server/data/files/" + name).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return file;
    }

    /** Hands the publish screen what the picker would: the chosen media. */
    private static void pick(MomentPostPublishActivity publish, GalleryFragment.ChoiceMedia media) {
        RecyclerView cells = (RecyclerView) publish.findViewById(R.id.imgs_recycler_view);
        // The last cell of the image grid is the one that opens the picker; its intent is only
        // peeked, and the picker never runs.
        tap(row(cells, cells.getAdapter().getItemCount() - 1));
        Intent picker = shadowOf(publish).peekNextStartedActivityForResult().intent;
        ArrayList<GalleryFragment.ChoiceMedia> datas = new ArrayList<>();
        datas.add(media);
        // The chosen media go back under the "datas" extra as an ArrayList with RESULT_OK, as the
        // picker's result would.
        shadowOf(publish).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("datas", datas));
    }

    private static TopicBean topic(long id, String title) {
        TopicBean topic = new TopicBean();
        topic.id = id;
        topic.title = title;
        // Every topic this helper builds gets the same fixed endTime, so in the refused-publish
        // test it is the server, not this field, that treats topic 42004 as ended.
        topic.endTime = 4102444800000L;
        return topic;
    }

    @Test
    public void aTextPostWithThreeTopicsShowsInTheCircle() {
        signIn("13800000001");
        MomentsDetailActivity circle = MomentsDetailActivityTest.openCircle(40001);
        MomentPostPublishActivity publish = openPublish(circle);
        View topicIcon = publish.findViewById(R.id.input_bar).findViewById(R.id.topic_icon);
        TopicBean[] topics = {topic(42001, "#Cat naps#"), topic(42002, "#Kitten diaries#"), topic(42003, "#Cat toys#")};
        for (TopicBean topic : topics) {
            // Each tap on the topic icon starts the topic search for a result; the test checks
            // which screen the intent starts and answers it with one topic.
            tap(topicIcon);
            // what the topic search hands back (TopicSearchActivityTest goes through it)
            Intent search = shadowOf(publish).getNextStartedActivityForResult().intent;
            assertEquals(TopicSearchActivity.class.getName(), search.getComponent().getClassName());
            shadowOf(publish).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("topic", topic));
        }
        // a fourth topic is not offered
        tap(topicIcon);
        // getNextStartedActivityForResult takes away each intent it returns, so this sees only
        // what the fourth tap started; null or a different screen both mean no search was offered.
        ShadowActivity.IntentForResult next = shadowOf(publish).getNextStartedActivityForResult();
        assertTrue(next == null || !next.intent.getComponent().getClassName().equals(TopicSearchActivity.class.getName()));
        // The editor holds exactly the three topics handed back, none from the fourth tap.
        assertEquals(3, ((TopicEditText) publish.findViewById(R.id.content)).getTopics().size());

        publish(publish, "Three cat topics in one post");
        RecyclerView posts = (RecyclerView) circle.findViewById(R.id.post_list_view);
        // The new post is looked for at row 1, right after the circle's first row, and shows there
        // before the circle is opened again.
        await(() -> shows(row(posts, 1), "Three cat topics in one post"));
        // Opened again, the server's post still carries all three topics.
        assertEquals(3, inCircleAgain(40001, "Three cat topics in one post").topics.size());
    }

    @Test
    public void anImagePostOfTwoPickedPhotosShowsInTheCircle() throws Exception {
        File first = PickerTestUi.placePhoto("Camera/IMG_1.png");
        File second = PickerTestUi.placePhoto("Camera/IMG_2.png");
        signIn("13800000001");
        MomentsDetailActivity circle = MomentsDetailActivityTest.openCircle(40002);
        MomentPostPublishActivity publish = openPublish(circle);
        RecyclerView cells = (RecyclerView) publish.findViewById(R.id.imgs_recycler_view);
        // Taps the add cell; PickerTestUi then answers the picker with both placed photos.
        tap(row(cells, cells.getAdapter().getItemCount() - 1));
        PickerTestUi.pickFor(publish, first, second);
        // The adapter's data count equals the two photos picked.
        assertEquals(2, ((CommonRcvAdapter<?>) cells.getAdapter()).getDataCount());

        publish(publish, "Two photos from the dog park");
        RecyclerView posts = (RecyclerView) circle.findViewById(R.id.post_list_view);
        await(() -> shows(row(posts, 1), "Two photos from the dog park"));
        MomentPostBean post = inCircleAgain(40002, "Two photos from the dog park");
        assertTrue(post.isImage());
        assertEquals(2, post.imageUrls.size());
        // The stored image URLs start with the stub server's base URL, so the photos reached the
        // server.
        assertTrue(post.imageUrls.get(0).image.startsWith(server.getBaseUrl()));
    }

    @Test
    public void aVideoPostShowsInTheCircle() throws Exception {
        signIn("13800000001");
        MomentsDetailActivity circle = MomentsDetailActivityTest.openCircle(40004);
        MomentPostPublishActivity publish = openPublish(circle);
        File video = File.createTempFile("publish", ".mp4");
        // Eight fixed bytes, so the video file is not empty.
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        File thumb = copy("moment_video_cover.png", ".png");
        GalleryFragment.ChoiceMedia media = new GalleryFragment.ChoiceMedia(
                new Media(video.getPath(), thumb.getPath(), "gallery", 0, "video/mp4", 3000));
        // Flags the media as a local video before it is handed over.
        media.isLocalVideo = true;
        pick(publish, media);

        publish(publish, "My dog's first video");
        RecyclerView posts = (RecyclerView) circle.findViewById(R.id.post_list_view);
        await(() -> shows(row(posts, 1), "My dog's first video"));
        MomentPostBean post = inCircleAgain(40004, "My dog's first video");
        assertTrue(post.isVideo());
        // The server holds the post as a video whose attachment is an .mp4, and hasImage holds as
        // well.
        assertTrue(post.attachment.endsWith(".mp4"));
        assertTrue(post.hasImage());
    }

    /** Taps the topic button and takes the topic back as the topic search hands it. */
    private static void pickTopic(MomentPostPublishActivity publish, TopicBean topic) {
        tap(publish.findViewById(R.id.input_bar).findViewById(R.id.topic_icon));
        // Unlike the first test, this does not check which screen the started intent belongs to.
        shadowOf(publish).receiveResult(shadowOf(publish).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("topic", topic));
    }

    @Test
    public void aRefusedPublishLeavesPublishWorking() {
        signIn("13800000001");
        MomentPostPublishActivity publish = openPublish(MomentsDetailActivityTest.openCircle(40001));
        // a topic that has ended since it was picked: the server refuses the post
        pickTopic(publish, topic(42004, "#Catwalk#"));
        ((TopicEditText) publish.findViewById(R.id.content)).append("Our catwalk photos");
        View button = ((TitleBar) publish.findViewById(R.id.titleBar)).getRightView();
        tap(button);
        // Choosing the first pet entry sends the post, as in publish, but the screen is not
        // awaited to finish here.
        tap(((PetListSlideView) publish.findViewById(R.id.pet_choice_view)).getChildAt(0));
        // The refusal shows one toast, and the Publish button stays visible so the post can be
        // sent again.
        await(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(View.VISIBLE, button.getVisibility());
        tap(button);
        // A second send is refused too: a second toast names the ended topic, and the screen stays
        // open.
        await(() -> ShadowToast.shownToastCount() == 2);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Catwalk"));
        assertFalse(publish.isFinishing());
    }

    @Test
    public void aBackspaceInsideATopicTakesTheWholeTopicAway() {
        signIn("13800000001");
        MomentPostPublishActivity publish = openPublish(MomentsDetailActivityTest.openCircle(40001));
        pickTopic(publish, topic(42001, "#Cat naps#"));
        TopicEditText content = (TopicEditText) publish.findViewById(R.id.content);
        content.append("Sunday on the sofa");
        // the "p" of "#Cat naps#"
        content.getText().delete(7, 8);
        assertEquals(" Sunday on the sofa", content.getText().toString());
        assertTrue(content.getTopics().isEmpty());
    }

    @Test
    public void aTopicPostKeepsItsTopicAndLeavesTheTextAlone() {
        signIn("13800000001");
        // Launched straight with the topic launch type, topicId and topicLabel, so the editor
        // starts with "#Cat toys# " already in it and no circle page is opened.
        MomentPostPublishActivity publish = Robolectric.buildActivity(MomentPostPublishActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MomentPostPublishActivity.class)
                        .putExtra("launchType", MomentPostPublishActivity.LAUNCH_TYPE_TOPIC)
                        .putExtra("topicId", "42003").putExtra("topicLabel", "#Cat toys#"))
                .setup().get();
        TopicEditText content = (TopicEditText) publish.findViewById(R.id.content);
        content.append("Puff loves her #Cat toys");
        // a backspace inside the topic's label puts the label back whole
        content.getText().delete(9, 10);
        assertEquals("#Cat toys# Puff loves her #Cat toys", content.getText().toString());
        // so does deleting the whole label; the text's own words stay as written
        content.getText().delete(0, 11);
        assertEquals("#Cat toys# Puff loves her #Cat toys", content.getText().toString());
        assertEquals(1, content.getTopics().size());
    }

    /** Opens the city choice from the location line and taps the rows, the last one handing back. */
    private static void chooseLocation(MomentPostPublishActivity publish, String... rows) {
        tap(publish.findViewById(R.id.location_layout));
        ChoiceChinaLocationActivity choice = startNext(ChoiceChinaLocationActivity.class);
        for (String text : rows) {
            // Rows are tapped in order by their text on the running city choice screen.
            tapText(root(choice), text);
        }
        // The last row must have closed the choice screen, or there is no result to hand back yet.
        assertTrue(choice.isFinishing());
        shadowOf(publish).receiveResult(choice.getIntent(), shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
    }

    @Test
    public void aPostTakesTheChosenCityOrNone() {
        signIn("13800000001");
        MomentPostPublishActivity publish = openPublish(MomentsDetailActivityTest.openCircle(40002));
        TextView location = (TextView) publish.findViewById(R.id.location);
        // The shown location is the two chosen rows joined by a space.
        chooseLocation(publish, "广东", "深圳");
        assertEquals("广东 深圳", location.getText().toString());
        // Choosing no location puts the location line's prompt text back.
        chooseLocation(publish, "Don't show my location");
        assertEquals("Where are you?", location.getText().toString());
        chooseLocation(publish, "浙江", "杭州");
        publish(publish, "Walking by the West Lake");
        // Waits on the stub server's store rather than the screen, since the stored fields are
        // what is checked.
        await(() -> !server.store.where("momentPosts", "content", "Walking by the West Lake").isEmpty());
        JsonObject post = server.store.where("momentPosts", "content", "Walking by the West Lake").get(0);
        // The stored post has the last city chosen, as a cityId and as the same space-joined
        // address the screen showed.
        assertEquals(3301, post.get("cityId").getAsInt());
        assertEquals("浙江 杭州", post.get("address").getAsString());
    }
}
