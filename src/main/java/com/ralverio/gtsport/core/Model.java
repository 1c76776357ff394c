/*
 * One handle for every kind of model object: an identity (id, instanceId, type), presentation data
 * (colors, layout options), a select action, and one as method per specific kind, such as Card,
 * Screen or Notification. The only shown implementation, CppProxy, keeps a native handle. It
 * forwards each call to a private native method with that handle as the first argument and returns
 * the result unchanged. MilestoneItem.asModel() and Notification.asModel() lead into this type,
 * and asMilestoneItem() and asNotification() lead back out. The handle is released at most once,
 * by destroy() or by finalization.
 */
package com.ralverio.gtsport.core;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
  * Portable protocol for model representations.
  *
  * Model represents its various subtypes and base classes.
  * The "as" methods convert to a specific subtype; most of them
  * are only valid for specific types.
  *
*/
public abstract class Model {
    /**
     * The thirty as methods run alphabetically from asAction to asUgcItem. ModelType has a
     * same-named entry for most of them, such as CARD for asCard, but Actor and Document appear
     * there only as ACTOR_PERSON and DOCUMENT_HTML.
     */
    public abstract Action asAction();

    public abstract ActionsInput asActionsInput();

    public abstract Actor asActor();

    public abstract Application asApplication();

    public abstract Auth asAuth();

    public abstract BasicHeader asBasicHeader();

    public abstract Card asCard();

    public abstract Collection asCollection();

    public abstract Comment asComment();

    public abstract CommentInput asCommentInput();

    public abstract Connection asConnection();

    public abstract Document asDocument();

    /** Cast to a `Feature`.
      * 
    */
    public abstract Feature asFeature();

    public abstract Grid asGrid();

    public abstract Info asInfo();

    /**
     * Reverse of MilestoneItem.asModel(), going from this general view to the specific milestone
     * view.
     */
    public abstract MilestoneItem asMilestoneItem();

    /**
     * Reverse of Notification.asModel().
     */
    public abstract Notification asNotification();

    public abstract Pager asPager();

    public abstract ProfileActions asProfileActions();

    public abstract ProfileHeader asProfileHeader();

    public abstract ProfileItem asProfileItem();

    public abstract ProfileValueCompletion asProfileValueCompletion();

    public abstract ProfileValueImage asProfileValueImage();

    public abstract ProfileValueStat asProfileValueStat();

    public abstract ProfileValueText asProfileValueText();

    public abstract Prompt asPrompt();

    public abstract Screen asScreen();

    /**
     * Variants that ModelType describes as SelectionInput variants, such as SELECTION_INPUT_MANY,
     * have no as method of their own.
     */
    public abstract SelectionInput asSelectionInput();

    public abstract Story asStory();

    public abstract UgcItem asUgcItem();

    /** Get a color value.
      * 
    */
    public abstract int color(ColorType colorType);

    /** Get the model identifier.
      * 
    */
    public abstract ModelId id();

    /** Get the instance identifier.
      * 
    */
    public abstract ModelInstanceId instanceId();

    /** Get the value for the layout option.
      * 
    */
    public abstract Integer layoutOption(LayoutOption option);

    /** Get the complete layout options map.
      * 
    */
    public abstract HashMap<LayoutOption,Integer> layoutOptions();

    /** This model's select action.
      * 
    */
    public abstract Action selectAction();

    /** Get the model type representation.
      * 
    */
    public abstract ModelType type();

    /**
     * Native-backed Model; it holds a single handle and has one private native_ method per public
     * method, each taking the handle first.
     */
    private static final class CppProxy extends Model
    {
        /**
         * Nonzero handle to the native model, fixed for the proxy's lifetime and passed as
         * _nativeRef to every native call below.
         */
        private final long nativeRef;
        /**
         * Shared by destroy() and finalize() so that the native release happens only once.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // Rejecting zero here means no native method is ever handed a zero handle through this
            // proxy.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void destroy()
        {
            // This is an atomic read-and-set: two threads racing through destroy() see false and
            // true, never false twice.
            boolean destroyed = this.destroyed.getAndSet(true);
            // nativeDestroy runs only for the caller that saw false.
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        /**
         * Releases the handle if destroy() was never called; timing is up to the garbage
         * collector, so callers needing prompt release call destroy() themselves.
         */
        protected void finalize() throws java.lang.Throwable
        {
            destroy();
            super.finalize();
        }

        @Override
        public Action asAction()
        {
            // Every override below follows this pattern: read the handle, pass it with any
            // arguments to the native method, and return whatever comes back without checks or
            // conversion.
            return native_asAction(this.nativeRef);
        }
        private native Action native_asAction(long _nativeRef);

        @Override
        public ActionsInput asActionsInput()
        {
            return native_asActionsInput(this.nativeRef);
        }
        private native ActionsInput native_asActionsInput(long _nativeRef);

        @Override
        public Actor asActor()
        {
            return native_asActor(this.nativeRef);
        }
        private native Actor native_asActor(long _nativeRef);

        @Override
        public Application asApplication()
        {
            return native_asApplication(this.nativeRef);
        }
        private native Application native_asApplication(long _nativeRef);

        @Override
        public Auth asAuth()
        {
            return native_asAuth(this.nativeRef);
        }
        private native Auth native_asAuth(long _nativeRef);

        @Override
        public BasicHeader asBasicHeader()
        {
            return native_asBasicHeader(this.nativeRef);
        }
        private native BasicHeader native_asBasicHeader(long _nativeRef);

        @Override
        public Card asCard()
        {
            return native_asCard(this.nativeRef);
        }
        private native Card native_asCard(long _nativeRef);

        @Override
        public Collection asCollection()
        {
            return native_asCollection(this.nativeRef);
        }
        private native Collection native_asCollection(long _nativeRef);

        @Override
        public Comment asComment()
        {
            return native_asComment(this.nativeRef);
        }
        private native Comment native_asComment(long _nativeRef);

        @Override
        public CommentInput asCommentInput()
        {
            return native_asCommentInput(this.nativeRef);
        }
        private native CommentInput native_asCommentInput(long _nativeRef);

        @Override
        public Connection asConnection()
        {
            return native_asConnection(this.nativeRef);
        }
        private native Connection native_asConnection(long _nativeRef);

        @Override
        public Document asDocument()
        {
            return native_asDocument(this.nativeRef);
        }
        private native Document native_asDocument(long _nativeRef);

        @Override
        public Feature asFeature()
        {
            return native_asFeature(this.nativeRef);
        }
        private native Feature native_asFeature(long _nativeRef);

        @Override
        public Grid asGrid()
        {
            return native_asGrid(this.nativeRef);
        }
        private native Grid native_asGrid(long _nativeRef);

        @Override
        public Info asInfo()
        {
            return native_asInfo(this.nativeRef);
        }
        private native Info native_asInfo(long _nativeRef);

        @Override
        public MilestoneItem asMilestoneItem()
        {
            return native_asMilestoneItem(this.nativeRef);
        }
        private native MilestoneItem native_asMilestoneItem(long _nativeRef);

        @Override
        public Notification asNotification()
        {
            return native_asNotification(this.nativeRef);
        }
        private native Notification native_asNotification(long _nativeRef);

        @Override
        public Pager asPager()
        {
            return native_asPager(this.nativeRef);
        }
        private native Pager native_asPager(long _nativeRef);

        @Override
        public ProfileActions asProfileActions()
        {
            return native_asProfileActions(this.nativeRef);
        }
        private native ProfileActions native_asProfileActions(long _nativeRef);

        @Override
        public ProfileHeader asProfileHeader()
        {
            return native_asProfileHeader(this.nativeRef);
        }
        private native ProfileHeader native_asProfileHeader(long _nativeRef);

        @Override
        public ProfileItem asProfileItem()
        {
            return native_asProfileItem(this.nativeRef);
        }
        private native ProfileItem native_asProfileItem(long _nativeRef);

        @Override
        public ProfileValueCompletion asProfileValueCompletion()
        {
            return native_asProfileValueCompletion(this.nativeRef);
        }
        private native ProfileValueCompletion native_asProfileValueCompletion(long _nativeRef);

        @Override
        public ProfileValueImage asProfileValueImage()
        {
            return native_asProfileValueImage(this.nativeRef);
        }
        private native ProfileValueImage native_asProfileValueImage(long _nativeRef);

        @Override
        public ProfileValueStat asProfileValueStat()
        {
            return native_asProfileValueStat(this.nativeRef);
        }
        private native ProfileValueStat native_asProfileValueStat(long _nativeRef);

        @Override
        public ProfileValueText asProfileValueText()
        {
            return native_asProfileValueText(this.nativeRef);
        }
        private native ProfileValueText native_asProfileValueText(long _nativeRef);

        @Override
        public Prompt asPrompt()
        {
            return native_asPrompt(this.nativeRef);
        }
        private native Prompt native_asPrompt(long _nativeRef);

        @Override
        public Screen asScreen()
        {
            return native_asScreen(this.nativeRef);
        }
        private native Screen native_asScreen(long _nativeRef);

        @Override
        public SelectionInput asSelectionInput()
        {
            return native_asSelectionInput(this.nativeRef);
        }
        private native SelectionInput native_asSelectionInput(long _nativeRef);

        @Override
        public Story asStory()
        {
            return native_asStory(this.nativeRef);
        }
        private native Story native_asStory(long _nativeRef);

        @Override
        public UgcItem asUgcItem()
        {
            return native_asUgcItem(this.nativeRef);
        }
        private native UgcItem native_asUgcItem(long _nativeRef);

        @Override
        public int color(ColorType colorType)
        {
            // Colors come back as a primitive int chosen by ColorType, so this call yields a
            // number, never null.
            return native_color(this.nativeRef, colorType);
        }
        private native int native_color(long _nativeRef, ColorType colorType);

        @Override
        public ModelId id()
        {
            return native_id(this.nativeRef);
        }
        private native ModelId native_id(long _nativeRef);

        @Override
        public ModelInstanceId instanceId()
        {
            // The result is a ModelInstanceId, which wraps a ModelId together with an int version,
            // whereas id() returns the bare ModelId.
            return native_instanceId(this.nativeRef);
        }
        private native ModelInstanceId native_instanceId(long _nativeRef);

        @Override
        public Integer layoutOption(LayoutOption option)
        {
            // The return type is a boxed Integer, unlike color(), so it can carry null where an
            // int could not.
            return native_layoutOption(this.nativeRef, option);
        }
        private native Integer native_layoutOption(long _nativeRef, LayoutOption option);

        @Override
        public HashMap<LayoutOption,Integer> layoutOptions()
        {
            // Returns the whole map keyed by LayoutOption; per LayoutOption's notes, some values,
            // such as the one for SCREEN_TRANSITION_STYLE, hold an encoded
            // LayoutOptionValueScreenTransitionStyle rather than a plain count.
            return native_layoutOptions(this.nativeRef);
        }
        private native HashMap<LayoutOption,Integer> native_layoutOptions(long _nativeRef);

        @Override
        public Action selectAction()
        {
            // The select action comes back as an Action, the same type asAction() returns.
            return native_selectAction(this.nativeRef);
        }
        private native Action native_selectAction(long _nativeRef);

        @Override
        public ModelType type()
        {
            // The returned ModelType is the value to check before choosing among the as methods.
            return native_type(this.nativeRef);
        }
        private native ModelType native_type(long _nativeRef);
    }
}
