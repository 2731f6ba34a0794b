package com.google.android.play.core.review;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import coil.size.Dimension;
import coil.util.DrawableUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.zav;
import com.google.android.gms.measurement.internal.zzao;
import com.google.android.gms.measurement.internal.zzbf;
import com.google.android.gms.measurement.internal.zzbh;
import com.google.android.gms.measurement.internal.zzoh;
import com.google.android.gms.measurement.internal.zzom;
import com.google.android.gms.measurement.internal.zzoo;
import com.google.android.gms.measurement.internal.zzoq;
import com.google.android.gms.measurement.internal.zzpl;
import com.google.android.gms.measurement.internal.zzr;
import com.google.android.gms.signin.internal.zaa;
import com.google.android.gms.signin.internal.zag;
import com.google.android.gms.signin.internal.zak;
import com.google.android.material.checkbox.MaterialCheckBox$SavedState;

import java.util.ArrayList;

import zendesk.ui.android.common.buttonbanner.ButtonBannerView$SavedState;
import zendesk.ui.android.common.connectionbanner.ConnectionBannerState$ConnectionState$Connected;
import zendesk.ui.android.common.connectionbanner.ConnectionBannerView$SavedState;
import zendesk.ui.android.conversation.form.DisplayedField;
import zendesk.ui.android.conversation.quickreply.QuickReplyOptionView$SavedState;

/**
 * Shared creator for several parcelable types; the class id picks which type is read or allocated.
 */
public final class zzb implements Parcelable.Creator {
    public final int classId;

    public zzb(int classId) {
        this.classId = classId;
    }

    public static void zza(zzpl source, Parcel parcel) {
        int field1 = source.zza;
        int headerStart = Dimension.zzb(parcel, 20293);
        Dimension.zza(parcel, 1, 4);
        parcel.writeInt(field1);
        Dimension.writeString(parcel, 2, source.zzb_2);
        long field3 = source.zzc;
        Dimension.zza(parcel, 3, 8);
        parcel.writeLong(field3);
        Long field4 = source.zzd;
        if (field4 != null) {
            Dimension.zza(parcel, 4, 8);
            parcel.writeLong(field4.longValue());
        }
        Dimension.writeString(parcel, 6, source.zze);
        Dimension.writeString(parcel, 7, source.zzf);
        Double field8 = source.zzg;
        if (field8 != null) {
            Dimension.zza(parcel, 8, 8);
            parcel.writeDouble(field8.doubleValue());
        }
        Dimension.zzc(parcel, headerStart);
    }

    public static void zza(zzbh source, Parcel parcel, int flags) {
        String field2 = source.zza;
        int headerStart = Dimension.zzb(parcel, 20293);
        Dimension.writeString(parcel, 2, field2);
        Dimension.writeParcelable(parcel, 3, source.zzb_2, flags);
        Dimension.writeString(parcel, 4, source.zzc);
        long field5 = source.zzd;
        Dimension.zza(parcel, 5, 8);
        parcel.writeLong(field5);
        long field6 = source.zze;
        Dimension.zza(parcel, 6, 8);
        parcel.writeLong(field6);
        Dimension.zzc(parcel, headerStart);
    }

    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        switch (this.classId) {
            case 0: {
                PendingIntent pendingIntent = (PendingIntent) parcel.readParcelable(ReviewInfo.class.getClassLoader());
                boolean flag = parcel.readInt() != 0;
                return new zza(pendingIntent, flag);
            }
            case 1: {
                int end = DrawableUtils.validateObjectHeader(parcel);
                Bundle bundle = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    if ((char) header != '\u0001') {
                        DrawableUtils.skipUnknownField(parcel, header);
                    } else {
                        bundle = DrawableUtils.createBundle(parcel, header);
                    }
                }
                DrawableUtils.ensureAtEnd(parcel, end);
                return new zzao(bundle);
            }
            case 2: {
                int end = DrawableUtils.validateObjectHeader(parcel);
                Bundle bundle = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    if ((char) header != '\u0002') {
                        DrawableUtils.skipUnknownField(parcel, header);
                    } else {
                        bundle = DrawableUtils.createBundle(parcel, header);
                    }
                }
                DrawableUtils.ensureAtEnd(parcel, end);
                return new zzbf(bundle);
            }
            case 3: {
                int end = DrawableUtils.validateObjectHeader(parcel);
                String field2 = null;
                zzbf field3 = null;
                String field4 = null;
                long field5 = 0;
                long field6 = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case '\u0002':
                            field2 = DrawableUtils.createString(parcel, header);
                            break;
                        case '\u0003':
                            field3 = (zzbf) DrawableUtils.createParcelable(parcel, header, zzbf.CREATOR);
                            break;
                        case '\u0004':
                            field4 = DrawableUtils.createString(parcel, header);
                            break;
                        case '\u0005':
                            field5 = DrawableUtils.readLong(parcel, header);
                            break;
                        case '\u0006':
                            field6 = DrawableUtils.readLong(parcel, header);
                            break;
                        default:
                            DrawableUtils.skipUnknownField(parcel, header);
                            break;
                    }
                }
                DrawableUtils.ensureAtEnd(parcel, end);
                return new zzbh(field2, field3, field4, field5, field6);
            }
            case 4: {
                int end = DrawableUtils.validateObjectHeader(parcel);
                long field2 = 0;
                String field1 = null;
                int field3 = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == '\u0001') {
                        field1 = DrawableUtils.createString(parcel, header);
                    } else if (fieldId == '\u0002') {
                        field2 = DrawableUtils.readLong(parcel, header);
                    } else if (fieldId != '\u0003') {
                        DrawableUtils.skipUnknownField(parcel, header);
                    } else {
                        field3 = DrawableUtils.readInt(parcel, header);
                    }
                }
                DrawableUtils.ensureAtEnd(parcel, end);
                return new zzoh(field3, field1, field2);
            }
            case 5: {
                int end = DrawableUtils.validateObjectHeader(parcel);
                long field1 = 0;
                byte[] field2 = null;
                String field3 = null;
                Bundle field4 = null;
                String field7 = null;
                long field6 = 0;
                int field5 = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case '\u0001':
                            field1 = DrawableUtils.readLong(parcel, header);
                            break;
                        case '\u0002':
                            field2 = DrawableUtils.createByteArray(parcel, header);
                            break;
                        case '\u0003':
                            field3 = DrawableUtils.createString(parcel, header);
                            break;
                        case '\u0004':
                            field4 = DrawableUtils.createBundle(parcel, header);
                            break;
                        case '\u0005':
                            field5 = DrawableUtils.readInt(parcel, header);
                            break;
                        case '\u0006':
                            field6 = DrawableUtils.readLong(parcel, header);
                            break;
                        case '\u0007':
                            field7 = DrawableUtils.createString(parcel, header);
                            break;
                        default:
                            DrawableUtils.skipUnknownField(parcel, header);
                            break;
                    }
                }
                DrawableUtils.ensureAtEnd(parcel, end);
                return new zzom(field1, field2, field3, field4, field5, field6, field7);
            }
            case 6: {
                int end = DrawableUtils.validateObjectHeader(parcel);
                ArrayList list = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    if ((char) header != '\u0001') {
                        DrawableUtils.skipUnknownField(parcel, header);
                    } else {
                        int size = DrawableUtils.readSize(parcel, header);
                        int start = parcel.dataPosition();
                        if (size == 0) {
                            list = null;
                        } else {
                            ArrayList values = new ArrayList();
                            int count = parcel.readInt();
                            for (int index = 0; index < count; index++) {
                                values.add(Integer.valueOf(parcel.readInt()));
                            }
                            parcel.setDataPosition(start + size);
                            list = values;
                        }
                    }
                }
                DrawableUtils.ensureAtEnd(parcel, end);
                return new zzoo(list);
            }
            case 7: {
                int end = DrawableUtils.validateObjectHeader(parcel);
                ArrayList list = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    if ((char) header != '\u0001') {
                        DrawableUtils.skipUnknownField(parcel, header);
                    } else {
                        list = DrawableUtils.createTypedList(parcel, header, zzom.CREATOR);
                    }
                }
                DrawableUtils.ensureAtEnd(parcel, end);
                return new zzoq(list);
            }
            case 8: {
                int end = DrawableUtils.validateObjectHeader(parcel);
                String field2 = null;
                String field6 = null;
                String field7 = null;
                Long field4 = null;
                Float field5 = null;
                Double field8 = null;
                long field3 = 0;
                int field1 = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case '\u0001':
                            field1 = DrawableUtils.readInt(parcel, header);
                            break;
                        case '\u0002':
                            field2 = DrawableUtils.createString(parcel, header);
                            break;
                        case '\u0003':
                            field3 = DrawableUtils.readLong(parcel, header);
                            break;
                        case '\u0004': {
                            int size = DrawableUtils.readSize(parcel, header);
                            if (size != 0) {
                                DrawableUtils.zzb(parcel, size, 8);
                                field4 = parcel.readLong();
                            } else {
                                field4 = null;
                            }
                            break;
                        }
                        case '\u0005': {
                            int size = DrawableUtils.readSize(parcel, header);
                            if (size != 0) {
                                DrawableUtils.zzb(parcel, size, 4);
                                field5 = parcel.readFloat();
                            } else {
                                field5 = null;
                            }
                            break;
                        }
                        case '\u0006':
                            field6 = DrawableUtils.createString(parcel, header);
                            break;
                        case '\u0007':
                            field7 = DrawableUtils.createString(parcel, header);
                            break;
                        case '\b': {
                            int size = DrawableUtils.readSize(parcel, header);
                            if (size != 0) {
                                DrawableUtils.zzb(parcel, size, 8);
                                field8 = Double.valueOf(parcel.readDouble());
                                break;
                            } else {
                                field8 = null;
                                break;
                            }
                        }
                        default:
                            DrawableUtils.skipUnknownField(parcel, header);
                            break;
                    }
                }
                DrawableUtils.ensureAtEnd(parcel, end);
                return new zzpl(field1, field2, field3, field4, field5, field6, field7, field8);
            }
            case 9: {
                int end = DrawableUtils.validateObjectHeader(parcel);
                String field25 = "";
                String field26 = "";
                String field31 = "";
                String field36 = "";
                long field6 = 0;
                long field7 = 0;
                long field14 = 0;
                long field22 = 0;
                long field29 = 0;
                long field34 = 0;
                long field37 = 0;
                long field39 = 0;
                boolean field10 = false;
                int field15 = 0;
                boolean field18 = false;
                boolean field28 = false;
                int field32 = 0;
                int field38 = 0;
                String field2 = null;
                String field3 = null;
                String field4 = null;
                String field5 = null;
                String field8 = null;
                String field12 = null;
                Boolean field21 = null;
                ArrayList<String> field23 = null;
                String field27 = null;
                String field35 = null;
                int field30 = 100;
                boolean field9 = true;
                boolean field16 = true;
                long field11 = -2147483648L;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case '\u0002':
                            field2 = DrawableUtils.createString(parcel, header);
                            break;
                        case '\u0003':
                            field3 = DrawableUtils.createString(parcel, header);
                            break;
                        case '\u0004':
                            field4 = DrawableUtils.createString(parcel, header);
                            break;
                        case '\u0005':
                            field5 = DrawableUtils.createString(parcel, header);
                            break;
                        case '\u0006':
                            field6 = DrawableUtils.readLong(parcel, header);
                            break;
                        case '\u0007':
                            field7 = DrawableUtils.readLong(parcel, header);
                            break;
                        case '\b':
                            field8 = DrawableUtils.createString(parcel, header);
                            break;
                        case '\t':
                            field9 = DrawableUtils.readBoolean(parcel, header);
                            break;
                        case '\n':
                            field10 = DrawableUtils.readBoolean(parcel, header);
                            break;
                        case '\u000b':
                            field11 = DrawableUtils.readLong(parcel, header);
                            break;
                        case '\f':
                            field12 = DrawableUtils.createString(parcel, header);
                            break;
                        case '\u000e':
                            field14 = DrawableUtils.readLong(parcel, header);
                            break;
                        case '\u000f':
                            field15 = DrawableUtils.readInt(parcel, header);
                            break;
                        case '\u0010':
                            field16 = DrawableUtils.readBoolean(parcel, header);
                            break;
                        case '\u0012':
                            field18 = DrawableUtils.readBoolean(parcel, header);
                            break;
                        case '\u0015': {
                            int size = DrawableUtils.readSize(parcel, header);
                            if (size == 0) {
                                field21 = null;
                            } else {
                                DrawableUtils.zzb(parcel, size, 4);
                                field21 = parcel.readInt() != 0;
                            }
                            break;
                        }
                        case '\u0016':
                            field22 = DrawableUtils.readLong(parcel, header);
                            break;
                        case '\u0017': {
                            int size = DrawableUtils.readSize(parcel, header);
                            int start = parcel.dataPosition();
                            if (size == 0) {
                                field23 = null;
                            } else {
                                field23 = parcel.createStringArrayList();
                                parcel.setDataPosition(start + size);
                            }
                            break;
                        }
                        case '\u0019':
                            field25 = DrawableUtils.createString(parcel, header);
                            break;
                        case '\u001a':
                            field26 = DrawableUtils.createString(parcel, header);
                            break;
                        case '\u001b':
                            field27 = DrawableUtils.createString(parcel, header);
                            break;
                        case '\u001c':
                            field28 = DrawableUtils.readBoolean(parcel, header);
                            break;
                        case '\u001d':
                            field29 = DrawableUtils.readLong(parcel, header);
                            break;
                        case '\u001e':
                            field30 = DrawableUtils.readInt(parcel, header);
                            break;
                        case '\u001f':
                            field31 = DrawableUtils.createString(parcel, header);
                            break;
                        case ' ':
                            field32 = DrawableUtils.readInt(parcel, header);
                            break;
                        case '"':
                            field34 = DrawableUtils.readLong(parcel, header);
                            break;
                        case '#':
                            field35 = DrawableUtils.createString(parcel, header);
                            break;
                        case '$':
                            field36 = DrawableUtils.createString(parcel, header);
                            break;
                        case '%':
                            field37 = DrawableUtils.readLong(parcel, header);
                            break;
                        case '&':
                            field38 = DrawableUtils.readInt(parcel, header);
                            break;
                        case '\'':
                            field39 = DrawableUtils.readLong(parcel, header);
                            break;
                        default:
                            DrawableUtils.skipUnknownField(parcel, header);
                            break;
                    }
                }
                DrawableUtils.ensureAtEnd(parcel, end);
                return new zzr(field2, field3, field4, field5, field6, field7, field8, field9, field10, field11, field12, field14, field15, field16, field18, field21, field22, field23, field25, field26, field27, field28, field29, field30, field31, field32, field34, field35, field36, field37, field38, field39);
            }
            case 10: {
                int end = DrawableUtils.validateObjectHeader(parcel);
                Intent intent = null;
                int field1 = 0;
                int field2 = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == '\u0001') {
                        field1 = DrawableUtils.readInt(parcel, header);
                    } else if (fieldId == '\u0002') {
                        field2 = DrawableUtils.readInt(parcel, header);
                    } else if (fieldId != '\u0003') {
                        DrawableUtils.skipUnknownField(parcel, header);
                    } else {
                        intent = (Intent) DrawableUtils.createParcelable(parcel, header, Intent.CREATOR);
                    }
                }
                DrawableUtils.ensureAtEnd(parcel, end);
                return new zaa(field1, field2, intent);
            }
            case 11: {
                int end = DrawableUtils.validateObjectHeader(parcel);
                ArrayList<String> list = null;
                String field2 = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == '\u0001') {
                        int size = DrawableUtils.readSize(parcel, header);
                        int start = parcel.dataPosition();
                        if (size == 0) {
                            list = null;
                        } else {
                            list = parcel.createStringArrayList();
                            parcel.setDataPosition(start + size);
                        }
                    } else if (fieldId != '\u0002') {
                        DrawableUtils.skipUnknownField(parcel, header);
                    } else {
                        field2 = DrawableUtils.createString(parcel, header);
                    }
                }
                DrawableUtils.ensureAtEnd(parcel, end);
                return new zag(field2, list);
            }
            case 12: {
                int end = DrawableUtils.validateObjectHeader(parcel);
                ConnectionResult connectionResult = null;
                int field1 = 0;
                zav field3 = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == '\u0001') {
                        field1 = DrawableUtils.readInt(parcel, header);
                    } else if (fieldId == '\u0002') {
                        connectionResult = (ConnectionResult) DrawableUtils.createParcelable(parcel, header, ConnectionResult.CREATOR);
                    } else if (fieldId != '\u0003') {
                        DrawableUtils.skipUnknownField(parcel, header);
                    } else {
                        field3 = (zav) DrawableUtils.createParcelable(parcel, header, zav.CREATOR);
                    }
                }
                DrawableUtils.ensureAtEnd(parcel, end);
                return new zak(field1, connectionResult, field3);
            }
            case 13: {
                MaterialCheckBox$SavedState materialCheckBox$SavedState = new MaterialCheckBox$SavedState(parcel);
                materialCheckBox$SavedState.checkedState = (Integer) parcel.readValue(MaterialCheckBox$SavedState.class.getClassLoader());
                return materialCheckBox$SavedState;
            }
            case 14:
                return new ButtonBannerView$SavedState(parcel.readParcelable(ButtonBannerView$SavedState.class.getClassLoader()), parcel.readInt());
            case 15: {
                Parcelable readParcelable = parcel.readParcelable(ConnectionBannerView$SavedState.class.getClassLoader());
                int readInt = parcel.readInt();
                boolean readFlag = parcel.readInt() != 0;
                String readString = parcel.readString();
                if (readString == null) {
                    readString = "";
                }
                int hashCode = readString.hashCode();
                return new ConnectionBannerView$SavedState(readParcelable, readInt, readFlag, hashCode != -1217068453 ? hashCode != -273361386 ? (hashCode == 115735883 && readString.equals("Reconnecting")) ? ConnectionBannerState$ConnectionState$Connected.INSTANCE$3 : ConnectionBannerState$ConnectionState$Connected.INSTANCE : readString.equals("Reconnected") ? ConnectionBannerState$ConnectionState$Connected.INSTANCE$2 : ConnectionBannerState$ConnectionState$Connected.INSTANCE : readString.equals("Disconnected") ? ConnectionBannerState$ConnectionState$Connected.INSTANCE$1 : ConnectionBannerState$ConnectionState$Connected.INSTANCE);
            }
            case 16:
                return new DisplayedField(parcel.readInt(), parcel.readString());
            default: {
                QuickReplyOptionView$SavedState quickReplyOptionView$SavedState = new QuickReplyOptionView$SavedState(parcel);
                quickReplyOptionView$SavedState.isSelected = "false";
                quickReplyOptionView$SavedState.isSelected = parcel.readString();
                return quickReplyOptionView$SavedState;
            }
        }
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        switch (this.classId) {
            case 0:
                return new ReviewInfo[size];
            case 1:
                return new zzao[size];
            case 2:
                return new zzbf[size];
            case 3:
                return new zzbh[size];
            case 4:
                return new zzoh[size];
            case 5:
                return new zzom[size];
            case 6:
                return new zzoo[size];
            case 7:
                return new zzoq[size];
            case 8:
                return new zzpl[size];
            case 9:
                return new zzr[size];
            case 10:
                return new zaa[size];
            case 11:
                return new zag[size];
            case 12:
                return new zak[size];
            case 13:
                return new MaterialCheckBox$SavedState[size];
            case 14:
                return new ButtonBannerView$SavedState[size];
            case 15:
                return new ConnectionBannerView$SavedState[size];
            case 16:
                return new DisplayedField[size];
            default:
                return new QuickReplyOptionView$SavedState[size];
        }
    }
}
