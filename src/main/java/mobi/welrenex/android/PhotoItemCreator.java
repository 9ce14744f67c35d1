package mobi.welrenex.android;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator for photo_activity_item. The untyped methods delegate to typed ones so that arrays have
 * the right element type.
 */
final class PhotoItemCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel parcel) {
        return (this.fromParcel(parcel));
    }

    @Override
    public Object[] newArray(int size) {
        return (this.newItemArray(size));
    }

    public PhotoActivity.photo_activity_item fromParcel(Parcel parcel) {
        return new PhotoActivity.photo_activity_item(parcel);
    }

    public PhotoActivity.photo_activity_item[] newItemArray(int size) {
        return new PhotoActivity.photo_activity_item[size];
    }
}
