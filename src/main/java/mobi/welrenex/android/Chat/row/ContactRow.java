/*
 * Shows a shared contact as a chat bubble. bindContent colors the bubble by direction, parses the
 * vCard for the name and photo, and tags the view with the message id. A tap reads the full
 * message back from the provider by that tag and passes it to ContactMessage.openInContacts.
 */
package mobi.welrenex.android.Chat.row;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import mobi.welrenex.android.Chat.messages.ContactMessage;
import mobi.welrenex.android.R;

public class ContactRow extends ChatRow {
    View contentView = null;
    TextView nameView = null;
    ImageView avatarView = null;
    Context context = null;

    public ContactRow(View contentView, Context context) {
        super(contentView);
        nameView = (TextView) contentView.findViewById(R.id.chatrow_person_Name);
        avatarView = (ImageView) contentView.findViewById(R.id.chatrow_person_Image);
        this.contentView = contentView;
        // The name is drawn underlined for every contact this row shows.
        nameView.setPaintFlags(nameView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        contentView.setOnClickListener(clickListener);
        this.context = context;
    }

    @Override
    public void bindContent(String vCard, String messageId, boolean fromMe, String percent) {
        if (!fromMe) {
            contentView.setBackgroundResource(R.mipmap.msg_bubble_left);
            nameView.setTextColor(resources.getColor(R.color.colorWhite));
        } else {
            contentView.setBackgroundResource(R.mipmap.msg_bubble_right);
            nameView.setTextColor(resources.getColor(R.color.colorBlack54));
        }

        ContactMessage contact = new ContactMessage();
        contact.parseVCard(vCard);
        nameView.setText(contact.getDisplayName());

        if (contact.getPhoto() != null) {
            // Only the width is checked. A narrower photo is stretched to 192 by 192 whatever its
            // shape, so 96 by 64 becomes 192 by 192. Wider photos are shown as they are.
            if (contact.getPhoto().getWidth() < 192) {
                avatarView.setImageBitmap(Bitmap.createScaledBitmap(contact.getPhoto(), 192, 192, true));
            } else {
                avatarView.setImageBitmap(contact.getPhoto());
            }
        } else {
            if (!fromMe) {
                avatarView.setImageResource(R.mipmap.ic_account_circle_white);
            } else {
                avatarView.setImageResource(R.mipmap.ic_account_circle_grey);
            }
        }

        // The click listener reads this tag, so a tap always opens the contact from the latest
        // bind.
        contentView.setTag(messageId);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ContactMessage.openInContacts(loadMessage(context, "" + v.getTag()), context);
        }
    };
}
