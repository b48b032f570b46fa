// Stand-in for ChatKit (com.stfalcon.chatkit, not served here): which holder class and layout show
// each kind of message (incoming/outgoing, text/image), and the base holders that bind the text
// (R.id.messageText) or load the picture (R.id.image) through the adapter's ImageLoader.
package com.stfalcon.chatkit.messages;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.stfalcon.chatkit.R;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.MessageContentType;

import java.lang.reflect.InvocationTargetException;

/**
 * Maps four view types to a holder class and a layout. createHolder inflates that layout and
 * builds the holder reflectively from the inflated view.
 */
public class MessageHolders {

    static final int INCOMING_TEXT = 0;
    static final int OUTCOMING_TEXT = 1;
    static final int INCOMING_IMAGE = 2;
    static final int OUTCOMING_IMAGE = 3;

    private final Class<?>[] holderClasses = new Class<?>[4];
    private final int[] layouts = new int[4];

    public MessageHolders setIncomingTextConfig(Class<? extends IncomingTextMessageViewHolder> holderClass, int layoutRes) {
        return set(INCOMING_TEXT, holderClass, layoutRes);
    }

    public MessageHolders setOutcomingTextConfig(Class<? extends OutcomingTextMessageViewHolder> holderClass, int layoutRes) {
        return set(OUTCOMING_TEXT, holderClass, layoutRes);
    }

    public MessageHolders setIncomingImageConfig(Class<? extends IncomingImageMessageViewHolder> holderClass, int layoutRes) {
        return set(INCOMING_IMAGE, holderClass, layoutRes);
    }

    public MessageHolders setOutcomingImageConfig(Class<? extends OutcomingImageMessageViewHolder> holderClass, int layoutRes) {
        return set(OUTCOMING_IMAGE, holderClass, layoutRes);
    }

    private MessageHolders set(int viewType, Class<?> holderClass, int layoutRes) {
        holderClasses[viewType] = holderClass;
        layouts[viewType] = layoutRes;
        return this;
    }

    /** Inflates the configured layout and builds the configured holder through its (View) constructor. */
    BaseMessageViewHolder<?> createHolder(ViewGroup parent, int viewType) {
        Class<?> holderClass = holderClasses[viewType];
        // ChatKit gives every view type a default holder and layout, so it does not fail here the
        // way this stub does.
        if (holderClass == null) {
            throw new IllegalStateException("No holder configured for view type " + viewType);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(layouts[viewType], parent, false);
        try {
            return (BaseMessageViewHolder<?>) holderClass.getConstructor(View.class).newInstance(view);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Cannot create " + holderClass.getName(), e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + holderClass.getName(), e);
        }
    }

    /** Common base of the holders; the adapter hands it its ImageLoader before each bind. */
    public abstract static class BaseMessageViewHolder<MESSAGE extends IMessage> extends RecyclerView.ViewHolder {
        ImageLoader imageLoader;

        public BaseMessageViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void onBind(MESSAGE message);

        /**
         * Only the text is bound. ChatKit's holders also set the time and, for incoming messages,
         * the avatar.
         */
        void bindText(IMessage message) {
            TextView text = itemView.findViewById(R.id.messageText);
            text.setText(message.getText());
        }

        void bindImage(MessageContentType.Image message) {
            ImageView image = itemView.findViewById(R.id.image);
            if (imageLoader != null) {
                imageLoader.loadImage(image, message.getImageUrl());
            }
        }
    }

    public static class IncomingTextMessageViewHolder<MESSAGE extends IMessage> extends BaseMessageViewHolder<MESSAGE> {
        public IncomingTextMessageViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBind(MESSAGE message) {
            bindText(message);
        }
    }

    public static class OutcomingTextMessageViewHolder<MESSAGE extends IMessage> extends BaseMessageViewHolder<MESSAGE> {
        public OutcomingTextMessageViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBind(MESSAGE message) {
            bindText(message);
        }
    }

    public static class IncomingImageMessageViewHolder<MESSAGE extends MessageContentType.Image> extends BaseMessageViewHolder<MESSAGE> {
        public IncomingImageMessageViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBind(MESSAGE message) {
            bindImage(message);
        }
    }

    public static class OutcomingImageMessageViewHolder<MESSAGE extends MessageContentType.Image> extends BaseMessageViewHolder<MESSAGE> {
        public OutcomingImageMessageViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBind(MESSAGE message) {
            bindImage(message);
        }
    }
}
