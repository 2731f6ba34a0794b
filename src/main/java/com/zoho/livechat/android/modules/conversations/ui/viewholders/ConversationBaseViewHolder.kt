/*
 * Supplies behaviour shared by conversation and call-history rows: a ripple background set at
 * construction, the operator avatar and a relative last-message time. Both helpers read the
 * mutable salesIQChat on every call, so a binder must assign it first. loadOperatorImage shows a
 * local placeholder, then picks an embedded Base64 picture or an operator image URL and passes it
 * to MobilistenImageUtil, putting the placeholder back if loading fails. setLastModifiedTime turns
 * the gap between server time and the last message time into a coarse relative label.
 */
package com.zoho.livechat.android.modules.conversations.ui.viewholders

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.Base64
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.velrolin.app.R
import com.zoho.livechat.android.config.LDChatConfig
import com.zoho.livechat.android.constants.UrlUtil
import com.zoho.livechat.android.image.MobilistenImageUtil
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.calls.domain.ZSIQAVCallHelper
import com.zoho.livechat.android.modules.common.ui.utils.CommonUtil
import com.zoho.livechat.android.modules.commonpreferences.domain.entities.PreferenceKey
import com.zoho.livechat.android.modules.conversations.ui.ConversationsHelper
import com.zoho.livechat.android.modules.core.ui.helpers.SalesIQPreferences
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.ui.adapters.viewholder.ConversationViewHolder
import com.zoho.livechat.android.utils.DateUtil
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.salesiqembed.ktx.takeIfNotEmpty
import com.zoho.livechat.android.utils.extensions.setRippleDrawable
import kotlin.math.abs
import kotlin.math.floor
import com.zoho.livechat.android.utils.extensions.isNotNullAndEmpty
import com.zoho.livechat.android.utils.extensions.orZero
import com.zoho.livechat.android.utils.extensions.toLongOrZero
import androidx.core.content.ContextCompat
import com.zoho.livechat.android.utils.extensions.getColorAttribute

abstract class ConversationBaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
	var salesIQChat: SalesIQChat? = null

	init {
		// Any failure while resolving the colour attribute or setting the ripple is only logged,
		// so construction does not throw from here.
		try {
			itemView.setRippleDrawable(
				getContext().getColorAttribute(
					R.attr.siq_conversation_listitem_backgroundcolor,
					-1f
				)
			)
		} catch (e: Throwable) {
			LiveChatUtil.log(e)
		}
	}


	fun getContext(): Context {
		return itemView.context
	}

	val context: Context
		/**
		 * JvmName keeps this getter from clashing with the getContext() function on the JVM; Java
		 * callers see it as context().
		 */
		@JvmName("context") get() = getContext()

	fun loadOperatorImage(userDpView: ImageView) {
		val ctx = getContext()
		val initialDrawable =
			ContextCompat.getDrawable(ctx, if(salesIQChat?.isBotAttender == true){
				if(salesIQChat?.status != null){
					if(salesIQChat?.status != 3){
						R.drawable.salesiq_vector_bot
					} else if(DateUtil.getThemeName(getContext()).equals("DARK", true)){
						R.drawable.salesiq_operator_default_dark
					} else R.drawable.salesiq_operator_default_light
				} else {
					if((DateUtil.getThemeName(getContext())).equals("DARK", true)){
						R.drawable.salesiq_operator_default_dark
					} else R.drawable.salesiq_operator_default_light
				}
			} else {
				if((DateUtil.getThemeName(getContext())).equals("DARK", true)){
					R.drawable.salesiq_operator_default_dark
				} else R.drawable.salesiq_operator_default_light
			})
		val shapeDrawable = GradientDrawable()
		shapeDrawable.shape = GradientDrawable.OVAL
		userDpView.background = shapeDrawable
		userDpView.setImageDrawable(initialDrawable)
		// Call conversations in status 1 or with an attender get no custom image
		val encodedImage = if (ZSIQAVCallHelper.getApplication()?.resources?.getBoolean(
				R.bool.zsiq_utilise_conversation_attributes_only_for_call_screen) != false &&
			salesIQChat?.type == SalesIQChat.Type.Call &&
			(salesIQChat?.status == 1 || salesIQChat?.attenderid.isNotNullAndEmpty())) {
			// Also reached when the application or the resource lookup is null, because the test
			// is != false rather than == true.
			null
		} else {
			// Otherwise non-empty additionalInfo wins, else the encoded display picture from
			// ConversationsHelper's chat attributes.
			salesIQChat?.extras?.attributes?.additionalInfo?.takeIfNotEmpty()
			?: salesIQChat?.extras?.call.let {
				ConversationsHelper.getChatDetails.getAttributes().data?.encodedDisplayPicture?.takeIfNotEmpty()
			}
		}
		val bitmap = encodedImage?.let {
			// Decoding is tried with the default alphabet first, then the URL-safe one; a failure
			// of either leaves no bitmap, so the placeholder stays.
			var bitmap: Bitmap? = try {
				val decodedString = Base64.decode(encodedImage, Base64.DEFAULT)
				BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
			} catch (e: Throwable) {
				null
			}

			if (bitmap == null) {
				bitmap = try {
					val decodedString = Base64.decode(encodedImage, Base64.URL_SAFE)
					BitmapFactory.decodeByteArray(decodedString, 0, decodedString?.size.orZero())
				} catch (e: Throwable) {
					null
				}
			}

			bitmap
		}
		val channel = CommonUtil.getChannel()
		// The show-image switch depends on the holder type: chat rows need
		// canShowOperatorImageInChat, call rows the CallsOperatorImageVisibility preference
		// (default true); any other subclass can get a URL only through the bot branch.
		val logo = if (channel?.chat?.showOperatorImage == true && ((this is ConversationViewHolder && LiveChatUtil.canShowOperatorImageInChat()) || (this is CallHistoryItemViewHolder && SalesIQPreferences.getBoolean(PreferenceKey.CallsOperatorImageVisibility, true)))) {
			// The image key is preferred over the attender id; a null status or status 3 yields no
			// URL in either branch.
			if (salesIQChat?.status != null && salesIQChat?.status != 3) {
				if (salesIQChat?.attenderImgkey.isNotNullAndEmpty()) {
					UrlUtil.getOperatorImageUrl(salesIQChat?.attenderImgkey, salesIQChat?.isBotAttender == true)
				} else if (salesIQChat?.attenderid.isNotNullAndEmpty()) {
					UrlUtil.getOperatorImageUrl(salesIQChat?.attenderid, salesIQChat?.isBotAttender == true)
				} else null
			} else null
		} else if(salesIQChat?.isBotAttender == true) {
			if (salesIQChat?.status != null && salesIQChat?.status != 3) {
				if (salesIQChat?.attenderImgkey.isNotNullAndEmpty()) {
					UrlUtil.getOperatorImageUrl(salesIQChat?.attenderImgkey, salesIQChat?.isBotAttender == true)
				} else if (salesIQChat?.attenderid.isNotNullAndEmpty()) {
					UrlUtil.getOperatorImageUrl(salesIQChat?.attenderid, salesIQChat?.isBotAttender == true)
				} else null
			} else null
		} else null

		// With neither source, the placeholder set above stays.
		if (logo.isNotNullAndEmpty() || bitmap != null) {
			MobilistenImageUtil.loadImage(
				userDpView,
				bitmap ?: logo,
				null,
				false,
				true,
				object : RequestListener<Drawable> {
					override fun onLoadFailed(
						e: GlideException?,
						model: Any?,
						target: Target<Drawable>,
						isFirstResource: Boolean,
					): Boolean {
						// Results are applied only for this call's own logo or bitmap; returning
						// true tells Glide the listener has handled the outcome, so Glide does not
						// set the view itself.
						if (model == logo || model == bitmap) {
							userDpView.setImageDrawable(initialDrawable)
						}
						return true
					}

					override fun onResourceReady(
						resource: Drawable,
						model: Any,
						target: Target<Drawable>?,
						dataSource: DataSource,
						isFirstResource: Boolean,
					): Boolean {
						if (model == logo || model == bitmap) {
							userDpView.setImageDrawable(resource)
						}
						return true
					}
				},
				null,
				initialDrawable,
				logo,
			)
		}
	}

	fun setLastModifiedTime(timeView: TextView) {
		// A missing or non-positive time leaves the view's current text unchanged.
		if (salesIQChat?.lastmsgtime.toLongOrZero() > 0) {
			val now = LDChatConfig.getServerTime()
			// Milliseconds become whole seconds; the value is negative when the message time is
			// ahead of server time.
			val time = (now - salesIQChat?.lastmsgtime!!) / 1000

			// Thresholds come in pairs: the odd entry is the bound below which one unit gets a
			// fixed phrase, the even entry the bound for counting in that unit; months and years
			// are taken as 4 and 48 weeks.
			val timeinterval = longArrayOf(60, 60 * 2, 3600, 3600 * 2, 3600 * 24, 3600 * 24 * 2, 3600 * 24 * 7, 3600 * 24 * 7 * 2, 3600 * 24 * 7 * 4,
				3600 * 24 * 7 * 4 * 2, 3600 * 24 * 7 * 4 * 12, 3600 * 24 * 7 * 4 * 12 * 2)
			val timeintervalfromnowstrings = arrayOf("", "1 minute from now", "", "1 hour from now","", "Tomorrow", "", "Next week", "", "Next month", "", "Next year")
			// Zero divisors sit only at odd indexes, which never reach the division.
			val timedividers = longArrayOf(1, 0, 60, 0, 3600, 0, 3600 * 24, 0, 3600 * 24 * 7, 0, 3600 * 24 * 7 * 4, 0)
			var differenceString = ""
			// Gaps of 0 to 59 seconds read as just now and skip the table.
			if (time < 0 || time >= 60) {
				var seconds = time

				var timesuffix = "ago"
				var matchtype = 1

				if (seconds < 0) {
					seconds = abs(seconds)
					matchtype = 2
					timesuffix = "from now"
				}
				// The first threshold above the gap picks the wording; e.g. 150 s passes 60 and
				// 120 but is below 3600 at index 2, giving floor(150/60) = 2 plus
				// timebreakstrings[2] and the suffix.
				for (i in timeinterval.indices) {
					if (seconds < timeinterval[i]) {
						differenceString = if (i % 2 == 0) {
							// From index 8, i.e. gaps of two weeks or more, even slots use
							// getDateDifference in either direction.
							if (i >= 7) {
								LiveChatUtil.getDateDifference(MobilistenInitProvider.application(), salesIQChat?.lastmsgtime)
							} else {
								floor(seconds.toDouble() / timedividers[i]).toInt().toString() + DateUtil.timebreakstrings[i] + " " + timesuffix
							}
						} else {
							// Future gaps at odd slots use fixed phrases; e.g. 5000 s ahead stops
							// at index 3 and reads "1 hour from now".
							if (matchtype == 2) {
								timeintervalfromnowstrings[i]
							} else {
								if (i >= 7) {
									LiveChatUtil.getDateDifference(MobilistenInitProvider.application(), salesIQChat?.lastmsgtime)
								} else {
									DateUtil.timebreakstrings[i]
								}
							}
						}
						break
					}
				}
			} else {
				// Falls back to the literal text when no application is available.
				differenceString = MobilistenInitProvider.application()?.getString(R.string.livechat_message_time_justnow) ?: "Just now"
			}
			// A gap of 96 weeks or more matches no slot, so the label stays empty.
			differenceString = differenceString.trim()
			timeView.setText(differenceString)
		}
	}
}
