/*
 * Presents one version of a model, held as JSON, through the Model API: small readers turn a key
 * into a typed value, giving null for a missing or null key, and turn locator strings into other
 * models through StandInCore.get. Each asX method checks type() against its ModelType values and
 * either wraps this same object in a typed view, whose getters read the keys named after them, or
 * returns null; asAuth never returns a view. Layout options start from defaults: a screen style of
 * 0, and a welcome video flag of 1 when core.bundled confirms the named mp4. The JSON layout
 * object then adds to these; a string value there is a colour, so #102030 gets an ff alpha prefix
 * and becomes 0xff102030. Colours missing from the JSON come from StandInUi.COLORS. JList keeps
 * sections of locator arrays, and its diff finds deleted and inserted places by searching for each
 * quoted locator in the other list's JSON text, reporting no moves.
 */
package com.ralverio.gtsport.core;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Stands in for the native core library's models (libgtsc's Model and its typed views): one
 * version of one model as the stand-in game server sent it, as JSON whose keys are the member
 * names; a string where a model goes is the locator of another model the core keeps.
 */
final class JModel extends Model {
    final StandInCore core;
    final String locator;
    final JSONObject json;
    final int version;
    final ActionInvocationState state;
    final String error;

    JModel(StandInCore core, String locator, JSONObject json, int version, ActionInvocationState state, String error) {
        this.core = core;
        this.locator = locator;
        this.json = json;
        this.version = version;
        this.state = state;
        this.error = error;
    }

    // --- reading the JSON ---

    String s(String key) {
        return json.isNull(key) ? null : json.optString(key);
    }

    Model m(String key) {
        return s(key) == null ? null : core.get(s(key));
    }

    Action a(String key) {
        Model model = m(key);
        return model == null ? null : model.asAction();
    }

    ArrayList<Model> ms(String key) {
        ArrayList<Model> list = new ArrayList<>();
        JSONArray array = json.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) list.add(core.get(array.optString(i)));
        return list;
    }

    ArrayList<Action> as(String key) {
        ArrayList<Action> list = new ArrayList<>();
        for (Model model : ms(key)) list.add(model.asAction());
        return list;
    }

    <E extends Enum<E>> E e(Class<E> type, String key) {
        return s(key) == null ? null : Enum.valueOf(type, s(key));
    }

    Integer i(String key) {
        return json.isNull(key) ? null : json.optInt(key);
    }

    Float f(String key) {
        return json.isNull(key) ? null : (float) json.optDouble(key);
    }

    Timepoint t(String key) {
        return json.isNull(key) ? null : new Timepoint(json.optInt(key));
    }

    RemoteImage img(String key) {
        JSONObject o = json.optJSONObject(key);
        if (o == null) return null;
        Integer icon = o.isNull("icon") ? null : Icon.valueOf(o.optString("icon")).ordinal();
        return new RemoteImage((float) o.optDouble("aspectRatio", 1), o.isNull("url") ? null : o.optString("url"),
                new ArrayList<String>(), o.isNull("localRef") ? null : o.optString("localRef"), icon, o.isNull("title") ? null : o.optString("title"));
    }

    static BoxValue box(Object value) {
        if (value instanceof Integer) return new BoxValue(BoxValueType.INT, null, null, (Integer) value, null);
        if (value instanceof Number) return new BoxValue(BoxValueType.FLOAT, ((Number) value).floatValue(), (byte) 1, null, null);
        return new BoxValue(BoxValueType.STRING, null, null, null, String.valueOf(value));
    }

    /** Layout options as numbers, colours as "#rrggbb". */
    static HashMap<LayoutOption, Integer> options(JSONObject o, HashMap<LayoutOption, Integer> into) {
        for (Iterator<String> k = o == null ? null : o.keys(); k != null && k.hasNext(); ) {
            String key = k.next();
            Object value = o.opt(key);
            into.put(LayoutOption.valueOf(key), value instanceof String ? color((String) value) : (Integer) value);
        }
        return into;
    }

    static int color(String hex) {
        return (int) Long.parseLong((hex.length() == 7 ? "ff" : "") + hex.substring(1), 16);
    }

    boolean is(ModelType... types) {
        return Arrays.asList(types).contains(type());
    }

    StandInInputContext context() {
        return core.context(s("context"));
    }

    // --- Model ---

    @Override public ModelType type() { return ModelType.valueOf(json.optString("type")); }
    @Override public ModelId id() { return new ModelId(locator, type(), new HashMap<String, String>()); }
    @Override public ModelInstanceId instanceId() { return new ModelInstanceId(id(), version); }
    @Override public Action selectAction() { return a("selectAction"); }
    @Override public Integer layoutOption(LayoutOption option) { return layoutOptions().get(option); }

    @Override
    public HashMap<LayoutOption, Integer> layoutOptions() {
        HashMap<LayoutOption, Integer> options = new HashMap<>();
        if (type() == ModelType.SCREEN) options.put(LayoutOption.SCREEN_STATUS_CONTENT_STYLE, 0);
        // the welcome prompt plays its video when the app bundles it
        if (s("video") != null && core.bundled(s("video"), "mp4")) options.put(LayoutOption.PROMPT_WELCOME_VIDEO, 1);
        return options(json.optJSONObject("layout"), options);
    }

    @Override
    public int color(ColorType colorType) {
        JSONObject colors = json.optJSONObject("colors");
        if (colors != null && colors.has(colorType.name())) return color(colors.optString(colorType.name()));
        return StandInUi.COLORS.get(colorType);
    }

    @Override public Action asAction() { return is(ModelType.ACTION) ? new JAction(this) : null; }
    @Override public ActionsInput asActionsInput() { return is(ModelType.ACTIONS_INPUT, ModelType.ACTIONS_INPUT_SECONDARY) ? new JActionsInput(this) : null; }
    @Override public Actor asActor() { return is(ModelType.ACTOR_PERSON) ? new JActor(this) : null; }
    @Override public Application asApplication() { return is(ModelType.APPLICATION) ? new JApplication(this) : null; }
    @Override public Auth asAuth() { return null; }
    @Override public BasicHeader asBasicHeader() { return is(ModelType.BASIC_HEADER) ? new JBasicHeader(this) : null; }
    @Override public Card asCard() { return is(ModelType.CARD) ? new JCard(this) : null; }
    @Override public Collection asCollection() { return is(ModelType.COLLECTION) ? new JCollection(this) : null; }
    @Override public Comment asComment() { return is(ModelType.COMMENT) ? new JComment(this) : null; }
    @Override public CommentInput asCommentInput() { return is(ModelType.COMMENT_INPUT) ? new JCommentInput(this) : null; }
    @Override public Connection asConnection() { return is(ModelType.CONNECTION) ? new JConnection(this) : null; }
    @Override public Document asDocument() { return is(ModelType.DOCUMENT_HTML) ? new JDocument(this) : null; }
    @Override public Feature asFeature() { return is(ModelType.FEATURE) ? new JFeature(this) : null; }
    @Override public Grid asGrid() { return is(ModelType.GRID) ? new JGrid(this) : null; }
    @Override public Info asInfo() { return is(ModelType.INFO) ? new JInfo(this) : null; }
    @Override public MilestoneItem asMilestoneItem() { return is(ModelType.MILESTONE_ITEM) ? new JMilestoneItem(this) : null; }
    @Override public Notification asNotification() { return is(ModelType.NOTIFICATION) ? new JNotification(this) : null; }
    @Override public Pager asPager() { return is(ModelType.PAGER) ? new JPager(this) : null; }
    @Override public ProfileActions asProfileActions() { return is(ModelType.PROFILE_ACTIONS) ? new JProfileActions(this) : null; }
    @Override public ProfileHeader asProfileHeader() { return is(ModelType.PROFILE_HEADER) ? new JProfileHeader(this) : null; }
    @Override public ProfileItem asProfileItem() { return is(ModelType.PROFILE_ITEM) ? new JProfileItem(this) : null; }
    @Override public ProfileValueCompletion asProfileValueCompletion() { return is(ModelType.PROFILE_VALUE_COMPLETION) ? new JProfileValueCompletion(this) : null; }
    @Override public ProfileValueImage asProfileValueImage() { return is(ModelType.PROFILE_VALUE_IMAGE) ? new JProfileValueImage(this) : null; }
    @Override public ProfileValueStat asProfileValueStat() { return is(ModelType.PROFILE_VALUE_STAT) ? new JProfileValueStat(this) : null; }
    @Override public ProfileValueText asProfileValueText() { return is(ModelType.PROFILE_VALUE_TEXT) ? new JProfileValueText(this) : null; }
    @Override public Prompt asPrompt() { return is(ModelType.PROMPT, ModelType.PROMPT_WELCOME) ? new JPrompt(this) : null; }
    @Override public Screen asScreen() { return is(ModelType.SCREEN) ? new JScreen(this) : null; }
    @Override public SelectionInput asSelectionInput() { return is(ModelType.SELECTION_INPUT, ModelType.SELECTION_INPUT_MANY, ModelType.SELECTION_INPUT_SWITCH) ? new JSelectionInput(this) : null; }
    @Override public Story asStory() { return is(ModelType.STORY, ModelType.STORY_COMPACT) ? new JStory(this) : null; }
    @Override public UgcItem asUgcItem() { return is(ModelType.UGC_ITEM, ModelType.UGC_ITEM_COMPACT, ModelType.UGC_ITEM_DETAIL) ? new JUgcItem(this) : null; }

    // --- the typed views ---

    static final class JAction extends Action {
        final JModel m;
        JAction(JModel m) { this.m = m; }
        @Override public Model asModel() { return m; }
        @Override public String title() { return m.s("title"); }
        @Override public Icon icon() { return m.e(Icon.class, "icon"); }
        @Override public boolean enabled() { return m.json.optBoolean("enabled", true); }
        @Override public String accessibilityTitle() { return m.s("title"); }
        @Override public ActionCategory category() { return ActionCategory.valueOf(m.json.optString("category", "NORMAL")); }
        @Override public boolean selected() { return m.json.optBoolean("selected"); }
        @Override public String invocationError() { return m.error; }
        @Override public ActionInvocationState invocationState() { return m.state; }
        @Override public ArrayList<String> requiredParameters() {
            ArrayList<String> names = new ArrayList<>();
            JSONArray array = m.json.optJSONArray("requiredParameters");
            for (int i = 0; array != null && i < array.length(); i++) names.add(array.optString(i));
            return names;
        }
    }

    static final class JActionsInput extends ActionsInput {
        final JModel m;
        JActionsInput(JModel m) { this.m = m; }
        @Override public Model asModel() { return m; }
        @Override public InputContext context() { return m.context(); }
        @Override public ArrayList<Action> actions() { return m.as("actions"); }
    }

    static final class JActor extends Actor {
        final JModel m;
        JActor(JModel m) { this.m = m; }
        @Override public Model asModel() { return m; }
        @Override public String name() { return m.s("name"); }
        @Override public RemoteImage profileImage() { return m.img("profileImage"); }
    }

    static final class JApplication extends Application {
        final JModel m;
        JApplication(JModel m) { this.m = m; }
        @Override public Model asModel() { return m; }
        @Override public ArrayList<Model> screens() { return m.ms("screens"); }
        @Override public String exitMessage() { return m.s("exitMessage"); }
    }

    static final class JBasicHeader extends BasicHeader {
        final JModel m;
        JBasicHeader(JModel m) { this.m = m; }
        @Override public Model asModel() { return m; }
        @Override public String title() { return m.s("title"); }
        @Override public ArrayList<Action> actions() { return m.as("actions"); }
    }

    static final class JCard extends Card {
        final JModel m;
        JCard(JModel m) { this.m = m; }
        @Override public Model asModel() { return m; }
        @Override public String title() { return m.s("title"); }
        @Override public Model content() { return m.m("content"); }
    }

    /** items: one array of locators per section; sections: header, footer and layout of each. */
    static final class JCollection extends Collection {
        final JModel m;
        JCollection(JModel m) { this.m = m; }
        JSONObject section(int index) {
            JSONArray sections = m.json.optJSONArray("sections");
            JSONObject section = sections == null ? null : sections.optJSONObject(index);
            return section == null ? new JSONObject() : section;
        }
        Model sectionModel(int index, String key) {
            return section(index).isNull(key) ? null : m.core.get(section(index).optString(key));
        }
        @Override public Model asModel() { return m; }
        @Override public Model sectionHeader(int index) { return sectionModel(index, "header"); }
        @Override public Model sectionFooter(int index) { return sectionModel(index, "footer"); }
        @Override public Model collectionFooter() { return m.m("collectionFooter"); }
        @Override public Action refreshAction() { return m.a("refreshAction"); }
        @Override public HashMap<LayoutOption, Integer> sectionLayoutOptions(int index) { return options(section(index).optJSONObject("layout"), StandInUi.sectionDefaults()); }
        @Override public Integer sectionLayoutOption(int index, LayoutOption key) { return sectionLayoutOptions(index).get(key); }
        @Override public ModelList items() { return new JList(m.core, m.json.optJSONArray("items")); }
    }

    static final class JComment extends Comment {
        final JModel m;
        JComment(JModel m) { this.m = m; }
        @Override public Model asModel() { return m; }
        @Override public String commentNo() { return m.s("commentNo"); }
        @Override public Timepoint createdTime() { return m.t("createdTime"); }
        @Override public Actor creator() { Model a = m.m("creator"); return a == null ? null : a.asActor(); }
        @Override public String message() { return m.s("message"); }
        @Override public Action contextAction() { return m.a("contextAction"); }
        @Override public ArrayList<Action> actions() { return m.as("actions"); }
        @Override public ArrayList<Action> contextActions() { return m.as("contextActions"); }
    }

    static final class JCommentInput extends CommentInput {
        final JModel m;
        JCommentInput(JModel m) { this.m = m; }
        @Override public Model asModel() { return m; }
        @Override public InputContext context() { return m.context(); }
        @Override public String placeholder() { return m.s("placeholder"); }
        @Override public ModelId sendActionId() { Model a = m.m("sendAction"); return a == null ? null : a.id(); }
        @Override public Actor creator() { Model a = m.m("creator"); return a == null ? null : a.asActor(); }
        @Override public Integer characterLimit() { return m.i("characterLimit"); }
        @Override public ArrayList<Action> actions() { return m.as("actions"); }
    }

    static final class JConnection extends Connection {
        final JModel m;
        JConnection(JModel m) { this.m = m; }
        @Override public Actor actor() { Model a = m.m("actor"); return a == null ? null : a.asActor(); }
        @Override public ArrayList<Action> actions() { return m.as("actions"); }
        @Override public Model asModel() { return m; }
    }

    static final class JDocument extends Document {
        final JModel m;
        JDocument(JModel m) { this.m = m; }
        @Override public Model asModel() { return m; }
        @Override public Resource resource() { return new Resource(m.s("resource")); }
    }

    static final class JFeature extends Feature {
        final JModel m;
        JFeature(JModel m) { this.m = m; }
        @Override public Model pager() { return m.m("pager"); }
        @Override public String subtitle() { return m.s("subtitle"); }
        @Override public String title() { return m.s("title"); }
        @Override public Model asModel() { return m; }
    }

    static final class JGrid extends Grid {
        final JModel m;
        JGrid(JModel m) { this.m = m; }
        @Override public ModelList items() { return new JList(m.core, m.json.optJSONArray("items")); }
        @Override public Model asModel() { return m; }
    }

    static final class JInfo extends Info {
        final JModel m;
        JInfo(JModel m) { this.m = m; }
        @Override public Icon icon() { return m.e(Icon.class, "icon"); }
        @Override public String text() { return m.s("text"); }
        @Override public Model asModel() { return m; }
    }

    static final class JMilestoneItem extends MilestoneItem {
        final JModel m;
        JMilestoneItem(JModel m) { this.m = m; }
        @Override public Model asModel() { return m; }
        @Override public Timepoint createdTime() { return m.t("createdTime"); }
        @Override public RemoteImage image() { return m.img("image"); }
        @Override public String message() { return m.s("message"); }
    }

    static final class JNotification extends Notification {
        final JModel m;
        JNotification(JModel m) { this.m = m; }
        @Override public Model asModel() { return m; }
        @Override public RemoteImage contentImage() { return m.img("contentImage"); }
        @Override public Timepoint createdTime() { return m.t("createdTime"); }
        @Override public String message() { return m.s("message"); }
        @Override public Actor subject() { Model a = m.m("subject"); return a == null ? null : a.asActor(); }
    }

    static final class JPager extends Pager {
        final JModel m;
        JPager(JModel m) { this.m = m; }
        @Override public Model asModel() { return m; }
        @Override public boolean autoSelect() { return m.json.optBoolean("autoSelect"); }
        @Override public Index focusIndex() { return m.i("focusIndex") == null ? null : new Index(0, m.i("focusIndex")); }
        @Override public ModelList items() { return new JList(m.core, m.json.optJSONArray("items")); }
        @Override public Float maxItemWidth() { return m.f("maxItemWidth"); }
        @Override public Float maxItemWidthInset() { return m.f("maxItemWidthInset"); }
        @Override public Model prototypeItem() { return m.m("prototypeItem"); }
        @Override public Index selectedIndex() { return m.i("selectedIndex") == null ? null : new Index(0, m.i("selectedIndex")); }
    }

    static final class JProfileActions extends ProfileActions {
        final JModel m;
        JProfileActions(JModel m) { this.m = m; }
        @Override public ArrayList<Action> actions() { return m.as("actions"); }
        @Override public Model asModel() { return m; }
    }

    static final class JProfileHeader extends ProfileHeader {
        final JModel m;
        JProfileHeader(JModel m) { this.m = m; }
        Actor actor(String key) { Model a = m.m(key); return a == null ? null : a.asActor(); }
        @Override public ArrayList<Action> actions() { return m.as("actions"); }
        @Override public Model asModel() { return m; }
        @Override public Action contextAction() { return m.a("contextAction"); }
        @Override public ArrayList<Action> contextActions() { return m.as("contextActions"); }
        @Override public Actor subject() { return actor("subject"); }
        @Override public RemoteImage subjectCountry() { return m.img("subjectCountry"); }
        @Override public RemoteImage subjectDriverImage() { return m.img("subjectDriverImage"); }
        @Override public String subjectFollowers() { return m.s("subjectFollowers"); }
        @Override public RemoteImage subjectLevelBadge() { return m.img("subjectLevelBadge"); }
        @Override public Actor versus() { return actor("versus"); }
        @Override public RemoteImage versusCountry() { return m.img("versusCountry"); }
        @Override public RemoteImage versusDriverImage() { return m.img("versusDriverImage"); }
        @Override public String versusFollowers() { return m.s("versusFollowers"); }
        @Override public RemoteImage versusLevelBadge() { return m.img("versusLevelBadge"); }
    }

    static final class JProfileItem extends ProfileItem {
        final JModel m;
        JProfileItem(JModel m) { this.m = m; }
        @Override public Model asModel() { return m; }
        @Override public LayoutPosition soloTitlePosition() { return LayoutPosition.valueOf(m.json.optString("soloTitlePosition", "TOP")); }
        @Override public String title() { return m.s("title"); }
        @Override public Model value() { return m.m("value"); }
        @Override public Model versusValue() { return m.m("versusValue"); }
    }

    static final class JProfileValueCompletion extends ProfileValueCompletion {
        final JModel m;
        JProfileValueCompletion(JModel m) { this.m = m; }
        @Override public Model asModel() { return m; }
        @Override public ArrayList<Float> completionLevels() {
            ArrayList<Float> levels = new ArrayList<>();
            JSONArray array = m.json.optJSONArray("completionLevels");
            for (int i = 0; array != null && i < array.length(); i++) levels.add((float) array.optDouble(i));
            return levels;
        }
        @Override public Integer indicatorIconType() { return m.i("indicatorIconType"); }
        @Override public CompletionIndicatorType indicatorType() { return m.e(CompletionIndicatorType.class, "indicatorType"); }
        @Override public String text() { return m.s("text"); }
    }

    static final class JProfileValueImage extends ProfileValueImage {
        final JModel m;
        JProfileValueImage(JModel m) { this.m = m; }
        @Override public Model asModel() { return m; }
        @Override public RemoteImage image() { return m.img("image"); }
    }

    static final class JProfileValueStat extends ProfileValueStat {
        final JModel m;
        JProfileValueStat(JModel m) { this.m = m; }
        @Override public Model asModel() { return m; }
        @Override public Icon icon() { return m.e(Icon.class, "icon"); }
        @Override public String unitText() { return m.s("unitText"); }
        @Override public BoxValue value() { return box(m.json.opt("value")); }
    }

    static final class JProfileValueText extends ProfileValueText {
        final JModel m;
        JProfileValueText(JModel m) { this.m = m; }
        @Override public Model asModel() { return m; }
        @Override public String text() { return m.s("text"); }
    }

    static final class JPrompt extends Prompt {
        final JModel m;
        JPrompt(JModel m) { this.m = m; }
        @Override public ArrayList<Action> actions() { return m.as("actions"); }
        @Override public Model asModel() { return m; }
        @Override public ArrayList<Link> footerLinks() {
            ArrayList<Link> links = new ArrayList<>();
            JSONArray array = m.json.optJSONArray("footerLinks");
            for (int i = 0; array != null && i < array.length(); i++) {
                links.add(new Link(array.optJSONObject(i).optString("url"), array.optJSONObject(i).optString("title")));
            }
            return links;
        }
        @Override public Icon icon() { return m.e(Icon.class, "icon"); }
        @Override public String message() { return m.s("message"); }
        @Override public boolean running() { return m.json.optBoolean("running"); }
        @Override public ArrayList<Action> secondaryActions() { return m.as("secondaryActions"); }
        @Override public String title() { return m.s("title"); }
    }

    static final class JScreen extends Screen {
        final JModel m;
        JScreen(JModel m) { this.m = m; }
        @Override public ArrayList<Action> actions() { return m.as("actions"); }
        @Override public Model asModel() { return m; }
        @Override public Model content() { return m.m("content"); }
        @Override public Action contextAction() { return m.a("contextAction"); }
        @Override public ArrayList<Action> contextActions() { return m.as("contextActions"); }
        @Override public boolean navigationBar() { return m.json.optBoolean("navigationBar"); }
        @Override public boolean navigationTitle() { return m.json.optBoolean("navigationTitle"); }
        @Override public Action primaryAction() { return m.a("primaryAction"); }
        @Override public String tabBadge() { return m.s("tabBadge"); }
        @Override public Action tabDeselectedAction() { return m.a("tabDeselectedAction"); }
        @Override public Icon tabIcon() { return Icon.valueOf(m.json.optString("tabIcon", "EMPTY")); }
        @Override public LocString title() { return m.s("title") == null ? null : new LocString(null, m.s("title")); }
        @Override public boolean toolbar() { return m.json.optBoolean("toolbar"); }
        @Override public ArrayList<Action> toolbarActions() { return m.as("toolbarActions"); }
    }

    /** values: the choices, each a string or number, numbered from 0. */
    static final class JSelectionInput extends SelectionInput {
        final JModel m;
        JSelectionInput(JModel m) { this.m = m; }
        @Override public Model asModel() { return m; }
        @Override public Action changeAction() { return m.a("changeAction"); }
        @Override public InputContext context() { return m.context(); }
        @Override public String text() { return m.s("text"); }
        @Override public String title() { return m.s("title"); }
        @Override public ArrayList<SelectionValue> values() {
            ArrayList<SelectionValue> values = new ArrayList<>();
            JSONArray array = m.json.optJSONArray("values");
            for (int i = 0; array != null && i < array.length(); i++) values.add(new SelectionValue(i, box(array.opt(i))));
            return values;
        }
    }

    static final class JStory extends Story {
        final JModel m;
        JStory(JModel m) { this.m = m; }
        @Override public ArrayList<Action> actions() { return m.as("actions"); }
        @Override public Model asModel() { return m; }
        @Override public Model content() { return m.m("content"); }
        @Override public Action contextAction() { return m.a("contextAction"); }
        @Override public ArrayList<Action> contextActions() { return m.as("contextActions"); }
        @Override public Timepoint createdTime() { return m.t("createdTime"); }
        @Override public Actor creator() { Model a = m.m("creator"); return a == null ? null : a.asActor(); }
        @Override public Action infoAction() { return m.a("infoAction"); }
        @Override public Icon infoIcon() { return m.e(Icon.class, "infoIcon"); }
        @Override public String infoText() { return m.s("infoText"); }
        @Override public String message() { return m.s("message"); }
        @Override public String title() { return m.s("title"); }
    }

    static final class JUgcItem extends UgcItem {
        final JModel m;
        JUgcItem(JModel m) { this.m = m; }
        @Override public ArrayList<Action> actions() { return m.as("actions"); }
        @Override public Model asModel() { return m; }
        @Override public Icon contentTypeIcon() { return m.e(Icon.class, "contentTypeIcon"); }
        @Override public String contentTypeName() { return m.s("contentTypeName"); }
        @Override public Action contextAction() { return m.a("contextAction"); }
        @Override public ArrayList<Action> contextActions() { return m.as("contextActions"); }
        @Override public Timepoint createdTime() { return m.t("createdTime"); }
        @Override public Actor creator() { Model a = m.m("creator"); return a == null ? null : a.asActor(); }
        @Override public RemoteImage image() { return m.img("image"); }
        @Override public Icon imageBackgroundPattern() { return m.e(Icon.class, "imageBackgroundPattern"); }
        @Override public String message() { return m.s("message"); }
        @Override public ArrayList<Action> socialActions() { return m.as("socialActions"); }
        @Override public SocialCounts socialCounts() {
            JSONObject o = m.json.optJSONObject("socialCounts");
            return o == null ? null : new SocialCounts(o.optInt("likes"), o.optInt("comments"), o.optInt("shares"));
        }
        @Override public ArrayList<Action> tagActions() { return m.as("tagActions"); }
        @Override public String title() { return m.s("title"); }
    }

    /** A list of sections of model locators. */
    static final class JList extends ModelList {
        final StandInCore core;
        final JSONArray sections;
        JList(StandInCore core, JSONArray sections) {
            this.core = core;
            this.sections = sections == null ? new JSONArray() : sections;
        }
        String locator(Index index) { return sections.optJSONArray(index.getSection()).optString(index.getItem()); }
        @Override public int numSections() { return sections.length(); }
        @Override public int size(int section) { return sections.optJSONArray(section).length(); }
        @Override public Model memberAt(Index index) { return core.get(locator(index)); }
        @Override public boolean hasMember(ModelId memberId) { return sections.toString().contains("\"" + memberId.getLocator() + "\""); }

        /** Deleted: places of fromList whose model is gone; inserted: places of new models. */
        @Override
        public ListDiff diff(ModelList fromList) {
            JList from = (JList) fromList;
            ArrayList<Index> deleted = new ArrayList<>();
            ArrayList<Index> inserted = new ArrayList<>();
            for (int s = 0; s < from.numSections(); s++) {
                for (int i = 0; i < from.size(s); i++) {
                    if (!sections.toString().contains("\"" + from.locator(new Index(s, i)) + "\"")) deleted.add(new Index(s, i));
                }
            }
            for (int s = 0; s < numSections(); s++) {
                for (int i = 0; i < size(s); i++) {
                    if (!from.sections.toString().contains("\"" + locator(new Index(s, i)) + "\"")) inserted.add(new Index(s, i));
                }
            }
            return new ListDiff(deleted, inserted, new ArrayList<IndexMove>());
        }
    }
}
