/*
 * Reads an update-description XML stream into one UpdataInfo, taking the version attribute of the
 * Advertisement tag and the title, content, url and picture texts. Every picture text is also
 * added to mAdvPics, which is reset at the start of each parse. The info therefore keeps only the
 * last picture.
 */
package com.n2.familycloud.utils;

import android.util.Xml;

import com.n2.familycloud.data.UpdataInfo;
import com.n2.familycloud.inface.ParserInterface;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class PullParser implements ParserInterface
{
	private static final String TAG = "PullParser";
	private List<String> mAdvPics;

	public List<String> getmAdvPics()
	{
		return mAdvPics;
	}

	public void setmAdvPics(List<String> mAdvPics)
	{
		this.mAdvPics = mAdvPics;
	}

	@Override
	public UpdataInfo parse(InputStream updataInfo) throws Exception
	{
		mAdvPics = new ArrayList<String>();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(updataInfo, "UTF-8");
		int type = parser.getEventType();
		UpdataInfo info = new UpdataInfo();
		while (type != XmlPullParser.END_DOCUMENT)
		{
			switch (type)
			{
			case XmlPullParser.START_TAG:
				String tagName = parser.getName();
				if ("Advertisement".equals(tagName))
				{
					// 从位置描述中取出version属性值
					String positionDescription = parser
							.getPositionDescription();
					// Takes the text after the last "=" in the parser's position description. If
					// that text is 'x', the following substring between the first character and
					// the last quote yields x.
					String str = positionDescription
							.substring(positionDescription.lastIndexOf("=") + 1, positionDescription.length());
					if (positionDescription.contains("version"))
					{
						str = str.substring(1, str.lastIndexOf("'"));
						info.setVersion(str);
					}
				}
				// 或得标题
				else if ("title".equals(tagName))
				{
					String version = parser.nextText();
					info.setTitle(version);
				}
				else if ("content".equals(tagName))
				{
					// 或得新的描述文件
					String description = parser.nextText();
					info.setContent(description);
				}
				else if ("url".equals(tagName))
				{
					// 或得新的下载地址
					String url = parser.nextText();
					info.setUrl(url);
				}
				else if ("picture".equals(tagName))
				{
					// 或得图片地址
					String picture = parser.nextText();
					info.setImage(picture);
					// Reads the image back from info, so the list and the info agree on each
					// picture value.
					mAdvPics.add(info.getImage());
				}
				break;
			}
			// After nextText the parser sits on the end tag, so next() moves on to the following
			// event.
			type = parser.next();
		}
		return info;
	}

	@Override
	public String serialize(List<UpdataInfo> persons) throws Exception
	{

		return null;
	}
}
