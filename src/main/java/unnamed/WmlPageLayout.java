/*
 * Turns a parsed WML token stream, a Vector of XmlTag objects and text tokens, into a flat list of
 * positioned items, and also holds a zlib inflate helper. build walks the tokens once with a
 * shared Enumeration, and each helper consumes tokens from that same Enumeration up to its own
 * closing tag, so the loop in build resumes after the helper returns. Placement runs on a shared
 * pen: cursorX and cursorY advance as items are added, and lineHeight tracks the tallest item on
 * the current line. lineItems collects the current line so alignLine can center it before the line
 * is cleared. Card title, timer and onevent data are written into the BrowserView rather than the
 * item list.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import com.jcraft.jzlib.JZlib;
import com.jcraft.jzlib.ZStream;

public class WmlPageLayout {

	/**
	 * Receives the card, cardEvent and timer objects built here, and is passed to the items that
	 * take it.
	 */
	private BrowserView context;

	/**
	 * Pen position; starts at the 5-pixel left margin, which newLine restores.
	 */
	private int cursorX;
	public int cursorY;

	/**
	 * Height of the tallest item on the current line. It starts at 18 and drives how far newLine
	 * moves down.
	 */
	private int lineHeight;

	/**
	 * Every placed item in layout order; the index returned by addItem points into this list.
	 */
	public Vector items;
	/**
	 * Text width is maxWidth minus a 5-pixel margin on each side. The constructor leaves this
	 * field at 0, so it has to be assigned before build.
	 */
	public int maxWidth; // 设备最大宽度
	/**
	 * Only the value 2 changes placement, through alignLine.
	 */
	private int align; // 0: 左对齐；1：右对齐；2：居中对齐

	/**
	 * Items on the current line only; it is cleared after each line break so centering never spans
	 * lines.
	 */
	private Vector lineItems;

	/**
	 * Flipped by every div tag. The second div tag of a pair breaks the line.
	 */
	private boolean inDiv; // 是否已经在div标签段内

	/**
	 * Sets the pen to the left margin at the top of the page with the default 18-pixel line
	 * height.
	 */
	public WmlPageLayout(BrowserView context) {
		cursorX = 5;
		cursorY = 0;
		lineHeight = 18;
		items = new Vector();
		lineItems = new Vector();
		inDiv = false;
		this.context = context;
	}

	public final BaseItem getItem(int i) {
		return (BaseItem) items.elementAt(i);
	}

	public final int addItem(BaseItem o) {
		items.addElement(o);
		// Returns the new item's index, which addTextRun keeps as headIndex to link wrapped
		// pieces.
		return items.size() - 1; // 返回新项目的索引
	}

	/*
	 * newLine() 换行 x坐标设为起始位置，y坐标下移一行
	 */
	private void newLine(int indentLevel) {
		cursorX = 5;

		// Moves down by the finished line's height plus one pixel. For example, a line holding a
		// 24-pixel image moves cursorY by 25.
		cursorY = cursorY + (lineHeight + 1);
		// The reset keeps a tall item from enlarging every later line.
		lineHeight = 18;
	}

	// 分解内容为字和图片等段
	private void parseInlineContent(Enumeration en, Object token, Vector row) {
		XmlTag wmlTag = (XmlTag) token;
		String href = wmlTag.getAttribute("href");
		String name = wmlTag.getAttribute("class");

		Object obj;
		while (en.hasMoreElements()) {
			obj = en.nextElement();

			if (obj instanceof XmlTag) {
				XmlTag tag = (XmlTag) obj;
				if (tag.getName().equals("a") && tag.getTagType() == 2) {
					break;
				}
				if (tag.getName().equals("br")) {
					newLine(0);
					// lineItems still holds the finished line here, so it is centered before being
					// cleared.
					if (align == 2) {
						alignLine();
					}
					lineItems.removeAllElements();
				} else {
					if (tag.getName().equals("img")) {
						String alt = tag.getAttribute("alt");

						String location = tag.getAttribute("src");

						String width = tag.getAttribute("width");
						String height = tag.getAttribute("height");

						ImageItem imageitem = new ImageItem(context);

						// Mode 1 marks the image as part of a link, while images placed directly
						// by build use mode 0.
						imageitem.mode = 1;
						if (width != null)
							imageitem.width = parseDimension(width, imageitem.width);
						if (height != null)
							imageitem.height = parseDimension(height, imageitem.height);

						imageitem.setBounds(cursorX, cursorY, imageitem.width,
								imageitem.height);

						if (href != null) {
							imageitem.href = HtmlUtil.replaceAll(XmlTag.unescape(href), "'", "");
						}
						if (alt != null) {
							imageitem.setText(alt);
						}
						if (location != null) {
							imageitem.setUrl(HtmlUtil.replaceAll(XmlTag.unescape(location), "'", ""));
						}
						// An image with neither alt text nor a loaded image is dropped and takes
						// no space.
						if ((alt == null || alt.trim().equals(""))
								&& imageitem.image == null) {
							continue;
						}

						if (row != null) {
							row.addElement(imageitem);
						} else {
							addItem(imageitem);
							lineItems
									.addElement(getItem(items.size() - 1));
							cursorX += getItem(items.size() - 1).width;

							if (getItem(items.size() - 1).height > lineHeight) {
								lineHeight = getItem(items.size() - 1).height;
							}
						}
					}
				}
			} else {
				if (row != null) {
					TextItem linkItem = new TextItem(context);
					linkItem.mode = 1;
					// A class of "out" gives actionType 1. Any other value, or none, gives 0.
					linkItem.actionType = "out".equals(name) ? 1 : 0;

					if (href != null) {
						linkItem.url = HtmlUtil.replaceAll(XmlTag.unescape(href), "'", "");
					}

					linkItem.setLabel(obj.toString());
					row.addElement(linkItem);
				} else {
					addTextRun(obj, HtmlUtil.replaceAll(XmlTag.unescape(href), "'", ""), name);
				}
			}
		}
	}

	/*
	 * addTextRun(Object content, String href, String name) 将文字内容加入到页面对象中，
	 * 首先试图放在当前行的位置中，如果放不下，拆分后放到后续行中。
	 */
	private void addTextRun(Object content, String href, String name) {
		int headIndex = -1;

		// Remaining width on this line. For example, with maxWidth 240 and cursorX 5, it is 240 -
		// 10 - 5 = 225.
		int available = maxWidth - 2 * 5 - cursorX;

		int textWidth = BrowserView.measureText(content.toString());

		if (textWidth <= available) { // 当前位置放置能够成功
			TextItem text = new TextItem(context);
			text.actionType = "out".equals(name) ? 1 : 0;

			if (href != null) {
				text.mode = 1;
				text.url = href;
			}

			text.left = cursorX;
			text.top = cursorY;

			text.height = BrowserView.fontHeight + 2;
			text.setLabel(content.toString());
			addItem(text);
			lineItems.addElement(text);
			cursorX += text.width;

			if (text.height > lineHeight) {
				lineHeight = text.height;
			}

			return;
		}

		// 字串内容无法放在当前位置中
		String head;
		// The head is the longest prefix that truncateToWidth fits into the space left. If it is
		// empty, nothing goes on the current line and headIndex stays -1.
		if ((head = HtmlUtil
				.truncateToWidth(content.toString(), available)) != null
				&& head.length() > 0) {
			TextItem text = new TextItem(context);
			text.actionType = "out".equals(name) ? 1 : 0;

			if (href != null) { 
				text.mode = 1;
				text.url = href;
			}

			text.left = cursorX;
			text.top = cursorY;
			text.height = BrowserView.fontHeight + 2;
			text.setLabel(head);
			headIndex = addItem(text);
			lineItems.addElement(text);
			cursorX += text.width;

			if (text.height > lineHeight) {
				lineHeight = text.height;
			}

			// The head ends this line, so it is centered and cleared before the continuation
			// starts.
			if (align == 2) {
				alignLine();
			}
			lineItems.removeAllElements();

		}

		String contentText = content.toString();
		// Keeps the text after the head's first occurrence. For example, "hello world" with head
		// "hello " leaves "world"; an empty head leaves the whole string.
		String rest = contentText.substring(contentText.indexOf(head) + head.length());
		// Continuation lines get the full text width, not the space that was left on the first
		// line.
		Vector lines = HtmlUtil.wrapText(rest, maxWidth - 2 * 5);
		
		for (int j = 0; j < lines.size(); j++) {
			if (cursorX > 0) {
				newLine(0);

				if (align == 2) {
					alignLine();
				}
				lineItems.removeAllElements();
			}
			TextItem text = new TextItem(context);
			text.actionType = "out".equals(name) ? 1 : 0;

			if (href != null) {
				text.mode = 1;
				text.url = href;
				// Only done for links, so that every piece of a split link can be traced to its
				// first piece.
				if (headIndex >= 0) {
					((TextItem) getItem(headIndex)).wrapped = true;
					((TextItem) getItem(headIndex)).headIndex = headIndex;
				}

				text.wrapped = true;
				text.headIndex = headIndex;
			}

			text.left = cursorX;
			text.top = cursorY;
			text.height = BrowserView.fontHeight + 2;
			text.setLabel(lines.elementAt(j).toString());
			addItem(text);
			lineItems.addElement(getItem(items.size() - 1));
			cursorX += text.width;

			if (text.height > lineHeight) {
				lineHeight = text.height;
			}
		}
	}

	/*
	 * parseEvent(Enumeration en, Object token) 负责接收解析出来的一些内容片段中onevent对象 将onevent内容加入到页面对象中，
	 * 需要产生CardEvent和goTask对象
	 */
	private void parseEvent(Enumeration en, Object token) {
		Object obj;
		XmlTag wmlTag = (XmlTag) token;
		CardEvent event = new CardEvent(context);

		// 检测event的类型
		String type;
		if ((type = wmlTag.getAttribute("type")) != null)
			event.type = type;

		while (en.hasMoreElements()) {

			obj = en.nextElement();

			if (obj instanceof XmlTag) {
				XmlTag tag = (XmlTag) obj;
				if (tag.getName().equals("onevent")
						&& tag.getTagType() == 2) {
					break;
				}

				// 如果是go的标签结构的话
				if (tag.getName().equals("go")
						&& (tag.getTagType() == 1 || tag.getTagType() == 3)) {

					// A later go, prev or refresh in the same block overwrites the action set by
					// an earlier one.
					String href = tag.getAttribute("href");
					String method = tag.getAttribute("method");

					Request goTask = new Request(context);
					if (href != null) {
						goTask.url = XmlTag.unescape(href);
					}
					if (method != null)
						goTask.method = method;

					// Event
					event.action = "go";
					event.request = goTask;
				}
				if (tag.getName().equals("prev")
						&& (tag.getTagType() == 1 || tag.getTagType() == 3)) {
					event.action = "prev";
				}
				if (tag.getName().equals("refresh")
						&& (tag.getTagType() == 1 || tag.getTagType() == 3)) {
					event.action = "refresh";
				}

				// 需要产生Request对象的config参数设置
				if (tag.getName().equals("postfield")) {
					String fieldName = tag.getAttribute("name");
					String fieldValue = tag.getAttribute("value");
					// A postfield is recorded only if a go tag came before it in the block;
					// otherwise it is ignored.
					if (event.request != null) {
						event.request.addParam(HtmlUtil.decodeEntities(HtmlUtil.replaceAll(fieldName, "'", "")),
								HtmlUtil.decodeEntities(HtmlUtil.replaceAll(fieldValue, "'", "")));
					}
				}

				context.cardEvent = event;

			}
		}
		context.cardEvent = event;
	}

	/*
	 * parseParagraph(Object token) 负责接收解析出来的一些内容片段中p对象 将p内容加入到页面对象中，需要产生行格式
	 */
	private void parseParagraph(Object token) {
		XmlTag wmlTag = (XmlTag) token;
		// 如果是一个尾标签
		if (wmlTag.getTagType() == 2) {
			if (align == 2) {
				alignLine();
			}
			lineItems.removeAllElements();
			align = 0;
		} else if (wmlTag.getTagType() == 1) {
			// 如果是一个首标签
			newLine(0);

			String str = wmlTag.getAttribute("align");
			if (str != null) {
				if (str.toUpperCase().equals("LEFT")) {
					align = 0;
					return;
				}

				if (str.toUpperCase().equals("RIGHT")) {
					align = 1;
					return;
				}

				if (str.toUpperCase().equals("CENTER")) {
					align = 2;
					return;
				}
			}
		}
	}

	/**
	 * Only an opening card tag has an effect. It replaces context.card with a new CardInfo whose
	 * title defaults to the empty string. The ontimer and onenterforward URLs are unescaped and
	 * stripped of single quotes.
	 */
	private void parseCard(Object token) {
		XmlTag wmlTag = (XmlTag) token;
		if (wmlTag.getTagType() == 1) {
			CardInfo card = new CardInfo();

			String title = wmlTag.getAttribute("title");
			String id = wmlTag.getAttribute("id");
			String ontimer = wmlTag.getAttribute("ontimer"); // ontimer属性

			String onenterforward = wmlTag.getAttribute("onenterforward"); // onenterforward属性
			String onenterbackward = wmlTag.getAttribute("onenterbackward"); // onenterbackward属性

			if (title != null) {
				card.title = title;
			} else {
				card.title = "";
			}

			if (ontimer != null) {
				card.timerUrl = HtmlUtil.replaceAll(XmlTag.unescape(ontimer), "'", "");
			}

			if (onenterforward != null) {
				card.redirectUrl = HtmlUtil.replaceAll(XmlTag.unescape(onenterforward), "'", "");
			}

			if (onenterbackward != null) {
				// 结果未被保存
				HtmlUtil.replaceAll(XmlTag.unescape(onenterbackward), "'", "");
			}
			context.card = card;
		}
	}

	/**
	 * Places a 100-pixel-wide choice box at the pen, then consumes option tags until the closing
	 * select. Each closing option adds the last text token seen as its label and the last opening
	 * option's value. Both default to "1" before any are seen. After each option is added, the
	 * selection is reset to the first option.
	 */
	private void parseSelect(Enumeration en, Object token) {
		Object obj;
		XmlTag wmlTag = (XmlTag) token;
		String name = wmlTag.getAttribute("name");
		String multiple = wmlTag.getAttribute("multiple");

		ChoiceItem select = new ChoiceItem();

		if (name != null) {
			select.name = name;
		}

		if (multiple != null && multiple.equals("true")) {
			select.multiple = true;
		}

		String label = "1";
		String value = "1";
		select.setBounds(cursorX, cursorY, 100, BrowserView.fontHeight + 2);
		addItem(select);
		lineItems.addElement(getItem(items.size() - 1));

		while (en.hasMoreElements()) {
			obj = en.nextElement();

			if (!(obj instanceof XmlTag)) {
				label = obj.toString();
			} else {
				XmlTag tag = (XmlTag) obj;

				if (tag.getName().equals("option") && tag.getTagType() == 1) {
					// The value becomes null when an option has no value attribute, and that null
					// is kept for the next option.
					value = tag.getAttribute("value");
				} else {
					if (tag.getName().equals("option")
							&& tag.getTagType() == 2) {
						select.options.addElement(new ChoiceOption(label, value));
						select.selectedValue = ((ChoiceOption) select.options
								.firstElement()).value;
						select.selectedLabel = ((ChoiceOption) select.options
								.firstElement()).label;
						select.updateDisplayLabel();
					} else {
						if (tag.getName().equals("select")
								&& tag.getTagType() == 2) {
							break;
						}
					}
				}
			}
		}

		// The pen advances only after the options are read, using the box's width as it stands
		// then.
		cursorX += getItem(items.size() - 1).width;
		if (getItem(items.size() - 1).height > lineHeight) {
			lineHeight = getItem(items.size() - 1).height;
		}

	}

	/**
	 * 将当前行的所有项目在页面宽度内水平居中。
	 */
	private void alignLine() {
		int lineWidth = 0;

		if (!lineItems.isEmpty()) {
			if (lineItems.size() == 1)
				lineWidth = ((BaseItem) lineItems.elementAt(0)).width;
			else
				lineWidth = ((BaseItem) lineItems.elementAt((lineItems
						.size() - 1)))
						.left
						+ ((BaseItem) lineItems.elementAt((lineItems
								.size() - 1))).width
						- ((BaseItem) lineItems.elementAt(0)).left;

			for (int i = 0; i < lineItems.size(); i++) {
				if (maxWidth - lineWidth >= 0)
					((BaseItem) lineItems.elementAt(i)).left += (maxWidth - lineWidth)
							/ 2;
			}
		}
	}

	/*
	 * build(Vector v) 在页面对象中建立页面对象，将接收的标签内容加入到页面对象中
	 */
	public final void build(Vector v) {
		items.removeAllElements();

		// 图片
		ImageItem image = null;

		// 输入框
		FormField inputitem = null;

		AnchorItem anchor = null;

		XmlTag wmlTag;
		Object obj;

		Enumeration en = v.elements();
		
		while (en.hasMoreElements()) {
			obj = en.nextElement();

			if (!(obj instanceof XmlTag)) {
				addTextRun(obj, null, null);
			} else {
				wmlTag = (XmlTag) obj;
				String tagName = wmlTag.getName();
				
				if (tagName.equals("a")) {
					parseInlineContent(en, obj, null);
				} else {
					if (tagName.equals("br")) {
						newLine(0);
						if (align == 2) {
							alignLine();
						}
						lineItems.removeAllElements();
					} else {
						if (wmlTag.getName().equals("div")) {
							if (inDiv) {
								newLine(0);
								if (align == 2) {
									alignLine();
								}
								lineItems.removeAllElements();
								inDiv = false;
							} else {
								inDiv = true;
							}
						} else {
							// 如果是一个图片结构片模块
							if (tagName.equals("img")) {
								String alt = wmlTag.getAttribute("alt");
								String location = wmlTag.getAttribute("src");
								String width = wmlTag.getAttribute("width");
								String height = wmlTag.getAttribute("height");

								image = new ImageItem(context);

								image.mode = 0;
								if (width != null)
									image.width = parseDimension(width, image.width);
								if (height != null)
									image.height = parseDimension(height, image.height);

								image.setBounds(cursorX, cursorY, image.width, image.height);
								if (alt != null) {
									image.setText(alt);
								}
								if (location != null) {
									image.setUrl(HtmlUtil.replaceAll(location, "'", ""));
								}
								// The same rule as for linked images applies: a non-blank alt or a
								// loaded image is needed to be placed.
								if (alt != null && !alt.trim().equals("") || image.image != null) {
									addItem(image);
									lineItems.addElement(getItem(items.size() - 1));
									cursorX += getItem(items.size() - 1).width;
									if (getItem(items.size() - 1).height > lineHeight) {
										lineHeight = getItem(items.size() - 1).height;
									}
								}
							} else {
								if (tagName.equals("input")) {
									String name = wmlTag.getAttribute("name");
									String type = wmlTag.getAttribute("type");
									String maxLength = wmlTag.getAttribute("maxlength");
									String value = wmlTag.getAttribute("value");

									inputitem = new FormField();
									// Input fields get a fixed width of 80 pixels and a height of
									// one text line.
									inputitem.setBounds(cursorX, cursorY, 80, BrowserView.fontHeight + 2);

									if (name != null) {
										inputitem.name = HtmlUtil.replaceAll(name, "'", "");
									}

									if (type != null) {
										inputitem.inputType = HtmlUtil.replaceAll(type, "'", "");
									}

									if (maxLength != null) {
										inputitem.maxLength = HtmlUtil.replaceAll(maxLength, "'", "");
									}
									if (value != null) {
										inputitem.setValue(HtmlUtil.replaceAll(value, "'", ""));
									}
									// The && binds tighter than the ||, so the field is placed
									// when its type is missing or is neither hidden nor submit.
									// Hidden and submit fields are built but not added to the
									// page.
									if (type == null || !type.trim().equals("hidden") && !type.trim().equals("submit")) {
										addItem(inputitem);
										lineItems.addElement(getItem(items.size() - 1));
										cursorX += getItem(items.size() - 1).width;
										if (getItem(items.size() - 1).height > lineHeight) {
											lineHeight = getItem(items.size() - 1).height;
										}
									}
								} else {
									// 如果是一个锚信息
									if (tagName.equals("anchor")) {
										// The anchor is added at a 40-pixel default width before
										// its content is read. Later tokens up to the closing
										// anchor set its label, its action and its Request
										// parameters.
										anchor = new AnchorItem(context);
										anchor.setBounds(cursorX, cursorY, 40, BrowserView.fontHeight + 2);
										addItem(anchor);

										lineItems.addElement(getItem(items.size() - 1));

										while (en.hasMoreElements()) {
											obj = en.nextElement();
											if (!(obj instanceof XmlTag)) {
												anchor.label = obj.toString();
												if (obj.toString() != null
														&& BrowserView.measureText(obj.toString()) > anchor.width) {
													// Text wider than the current width widens the
													// anchor to the text width plus 4 pixels. The last
													// text token becomes the label.
													anchor.width = BrowserView.measureText(obj.toString()) + 4;
												}
											} else {
												wmlTag = (XmlTag) obj;
												
												if (wmlTag.getName().equals("anchor")
														&& wmlTag.getTagType() == 2) {
													// The pen advances only at the closing anchor tag,
													// using the possibly widened width.
													cursorX += getItem(items.size() - 1).width;
													if (getItem(items.size() - 1).height > lineHeight) {
														lineHeight = getItem(items.size() - 1).height;
													}
													break;
												}
												// 如果是go的标签结构的话
												if (wmlTag.getName().equals("go") && (wmlTag.getTagType() == 1 || wmlTag.getTagType() == 3)) {
													String href = wmlTag.getAttribute("href");
													String method = wmlTag.getAttribute("method");

													Request goTask = new Request(context);
													if (href != null) {
														goTask.url = XmlTag.unescape(href);
													}
													if (method != null)
														goTask.method = method;

													anchor.action = "go";
													anchor.target = goTask;
												}
												if (wmlTag.getName().equals("prev")
														&& (wmlTag.getTagType() == 1 || wmlTag.getTagType() == 3)) {
													anchor.action = "prev";
												}
												if (wmlTag.getName().equals("refresh")
														&& (wmlTag.getTagType() == 1 || wmlTag.getTagType() == 3)) {
													anchor.action = "refresh";
												}
												if (wmlTag.getName().equals("postfield") && wmlTag.getTagType() != 2) {
													String name = wmlTag.getAttribute("name");
													String value = wmlTag.getAttribute("value");

													// As in parseEvent, a postfield counts only after a
													// go tag has created the target Request.
													if (anchor.target != null) {
														anchor.target.addParam(HtmlUtil.decodeEntities(HtmlUtil.replaceAll(name, "'", "")),
																HtmlUtil.decodeEntities(HtmlUtil.replaceAll(value, "'", "")));
													}
												}
											}
										}
									} else {
										// 如果是表结构
										if (tagName.equals("table")) { 
											ContainerItem table = new ContainerItem();
 
											// This local variable shadows the field, which is why
											// the line break below reads this.align.
											String align = wmlTag.getAttribute("align");
 
											String cols = wmlTag.getAttribute("columns");

											String border = wmlTag.getAttribute("border");

											// A table always starts on a fresh line. Its origin is
											// the pen position after the break.
											newLine(0);
											if (this.align == 2)
												alignLine();

											lineItems.removeAllElements();
											table.left = cursorX;
											table.top = cursorY;

											Vector row = null;
											while (en.hasMoreElements()) {
												obj = en.nextElement();

												if (obj instanceof XmlTag) {
													wmlTag = (XmlTag) obj;
													if (wmlTag.getName().equals("table") && wmlTag.getTagType() == 2) {
														break;
													}
													if (wmlTag.getName().equals("tr") && wmlTag.getTagType() == 1) {
														// Each opening tr starts a new cell list. The row is
														// only added to the table at its closing tr.
														row = new Vector(2);
													}

													if (wmlTag.getName().equals("tr") && wmlTag.getTagType() == 2) {
														table.rows.addElement(row);
													}

													if (wmlTag.getName().equals("td") && wmlTag.getTagType() == 1) {
														while (en.hasMoreElements()) { 
															obj = en.nextElement();
															if (obj instanceof XmlTag) {
																wmlTag = (XmlTag) obj;
																if (wmlTag.getName().equals("td") && wmlTag.getTagType() == 2) {
																	break;
																}
																if (wmlTag.getName().equals("a") && wmlTag.getTagType() == 1) {
																	// Link content inside a cell goes into the row
																	// through parseInlineContent, which consumes tokens
																	// up to the closing a.
																	parseInlineContent(en, obj, row);
																}

																// 如果是一个图片结构片模块
																if (wmlTag.getName().equals("img")) {
																	String alt = wmlTag.getAttribute("alt");
																	String src = wmlTag.getAttribute("src");

																	image = new ImageItem(context);
																	image.mode = 0;

																	// Cell images get fixed 30-by-20 bounds and ignore
																	// any width or height attributes.
																	image.setBounds(cursorX, cursorY, 30, 20);

																	if (alt != null) {
																		image.setText(alt);
																	}
																	if (src != null) {
																		image.setUrl(HtmlUtil.replaceAll(src, "'", ""));
																	}
																	if ((alt == null || alt.trim().equals(""))
																			&& image.image == null) {
																		continue;
																	}

																	row.addElement(image);
																}
															} else {
																// 如果是文字内容
																TextItem textitem = new TextItem(context);
																textitem.setLabel(obj.toString());
																row.addElement(textitem);
															}
														}
													}
												}
											}

											// rowHeights holds running totals, each row's tallest
											// cell added to the total before it. For example, rows
											// 20 and 18 pixels high give {20, 38}. A null row
											// entry leaves its total at 0.
											table.rowHeights = new int[table.rows.size()];
											for (int rowIdx = 0; rowIdx < table.rows.size(); rowIdx++) {
												int rowHeight = 0;
												row = (Vector) table.rows.elementAt(rowIdx);

												if (row != null) {

													for (int itemIdx = 0; itemIdx < row.size(); itemIdx++) {
														if (rowHeight < ((BaseItem) row.elementAt(itemIdx)).height) {
															rowHeight = ((BaseItem) row.elementAt(itemIdx)).height;
														}
													}
													if (rowIdx > 0)
														table.rowHeights[rowIdx] = rowHeight + table.rowHeights[rowIdx - 1];
													else {
														table.rowHeights[rowIdx] = rowHeight;
													}
												}
											}

											Vector firstRow = table.rows.isEmpty() ? null : (Vector) table.rows.elementAt(0);
											// The first row's cell count sets the number of
											// columns. Cells beyond that count in later rows are
											// not positioned or added to items.
											table.columnWidths = new int[firstRow != null ? firstRow.size() : 0];
											for (int colIdx = 0; colIdx < table.columnWidths.length; colIdx++) {
												int colWidth = 0;

												for (int rowIdx = 0; rowIdx < table.rows.size(); rowIdx++) {
													BaseItem cell = (BaseItem) cellAt(table.rows, rowIdx, colIdx);
													if (cell != null && colWidth < cell.width) {
														colWidth = cell.width;
													}
												}
												if (colIdx > 0) {
													// This is a running total like rowHeights. For
													// example, columns 30 and 50 pixels wide give {30,
													// 80}.
													table.columnWidths[colIdx] = colWidth + table.columnWidths[colIdx - 1];
												} else {
													table.columnWidths[colIdx] = colWidth;
												}
											}

											for (int rowIdx = 0; rowIdx < table.rowHeights.length; rowIdx++) {
												for (int colIdx = 0; colIdx < table.columnWidths.length; colIdx++) {
													if ((obj = cellAt(table.rows, rowIdx, colIdx)) != null) {
														BaseItem layoutitem = (BaseItem) obj;

														if (colIdx > 0)
															layoutitem.left = table.left + table.columnWidths[colIdx - 1] + (colIdx << 2);
														else
															layoutitem.left = table.left + 1;

														if (rowIdx > 0)
															layoutitem.top = table.top + table.rowHeights[rowIdx - 1] + colIdx;
														else
															layoutitem.top = table.top + 1;
													}
												}
											}

											// Cells are added in row-major order after
											// positioning. The ContainerItem itself is never added
											// to items.
											for (int rowIdx = 0; rowIdx < table.rowHeights.length; rowIdx++) {
												for (int colIdx = 0; colIdx < table.columnWidths.length; colIdx++) {
													if ((obj = cellAt(table.rows, rowIdx, colIdx)) != null) {
														BaseItem layoutitem1 = (BaseItem) obj;

														addItem(layoutitem1);
													}
												}
											}

											table.height = table.rowHeights.length > 0 ? table.rowHeights[table.rowHeights.length - 1] : 0;

											// The pen moves below the table by its total height;
											// cursorX stays at the margin set by the earlier
											// newLine.
											cursorY += table.height;

										} else {
											// 如果是段落信息
											if (tagName.equals("p")) {
												parseParagraph(obj);
											} else {
												// 如果是卡片信息
												if (tagName.equals("card")) {
													parseCard(obj);
												} else {
													// 如果是选择下拉列表
													if (tagName.equals("select")) {
														parseSelect(en, obj);
													} else {
														// 如果是event
														if (tagName.equals("onevent")) {
															parseEvent(en, obj);
														} else {
															if (tagName.equals("timer")) {
																// Each timer tag replaces context.timer. A missing
																// value attribute leaves the TimerInfo value
																// untouched.
																TimerInfo timer = new TimerInfo();
																String value = wmlTag.getAttribute("value");

																if (value != null) {
																	timer.value = value;
																}

																this.context.timer = timer;
															} else {
																if (wmlTag.getName().equals("title")) {
																	if (wmlTag.getTagType() == 1) {
																		// An opening title tag replaces context.card with a
																		// new CardInfo, discarding any timer or redirect URL
																		// set earlier by a card tag.
																		CardInfo card = new CardInfo();

																		String value = wmlTag.getAttribute("value");

																		if (value != null) {
																			card.title = value;
																		} else {
																			card.title = "";
																		}

																		this.context.card = card;

																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Sets no fields, so context, items and lineItems stay null, and cursorX and lineHeight stay
	 * 0.
	 */
	public WmlPageLayout() {
		
	}

	/**
	 * A non-numeric size keeps the item's own size. For example, "50%" fails Integer.parseInt and
	 * returns fallback.
	 */
	private static int parseDimension(String s, int fallback) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	/**
	 * Returns null for a null row or a column past that row's end; rowIdx itself must be within
	 * rows.
	 */
	private static Object cellAt(Vector rows, int rowIdx, int colIdx) {
		Vector cells = (Vector) rows.elementAt(rowIdx);
		if (cells == null || colIdx >= cells.size()) {
			return null;
		}
		return cells.elementAt(colIdx);
	}

	/**
	 * Inflates zlib-wrapped data (window bits 15, nowrap false). The input is copied into a buffer
	 * twice its length whose second half is zero. Inflation feeds one input byte and one output
	 * byte per call. It stops at stream end or once total_in reaches the padded length. The output
	 * starts at that same padded length and doubles whenever full. For example, 100 input bytes
	 * give 200-byte buffers, and the output grows to 400 when filled.
	 */
	public static byte[] decompress(byte tarBuf[]) {
		byte[] gzipBuf = new byte[tarBuf.length << 1];
		System.arraycopy(tarBuf, 0, gzipBuf, 0, tarBuf.length);
		int gzipBufLen = gzipBuf.length;
		byte uncomBuf[] = new byte[gzipBufLen];
		ZStream uncompresser = new ZStream();

		checkResult(uncompresser, uncompresser.inflateInit(15, false));
		uncompresser.next_in = gzipBuf;
		uncompresser.next_in_index = 0;
		uncompresser.next_out = uncomBuf;
		uncompresser.next_out_index = 0;
		do {
			if (uncompresser.total_in >= gzipBufLen) {
				break;
			}
			// Before the inflate call, the bytes written so far are copied into the larger array,
			// and next_out is repointed to it.
			if (uncompresser.next_out_index == uncomBuf.length) { // output full: double it
				uncomBuf = new byte[uncomBuf.length << 1];
				System.arraycopy(uncompresser.next_out, 0, uncomBuf, 0, uncompresser.next_out_index);
				uncompresser.next_out = uncomBuf;
			}

			uncompresser.avail_out = 1;
			uncompresser.avail_in = 1;
			int result = uncompresser.inflate(JZlib.Z_NO_FLUSH);
			// Z_STREAM_END is tested before checkResult, because checkResult accepts only Z_OK.
			if (result == JZlib.Z_STREAM_END) {
				break;
			}

			checkResult(uncompresser, result);
		} while (true);

		checkResult(uncompresser, uncompresser.inflateEnd());

		// Only the total_out bytes actually produced are returned, trimming the unused tail of the
		// output buffer.
		byte source[] = new byte[(int) uncompresser.total_out];
		System.arraycopy(uncomBuf, 0, source, 0, source.length);

		return source;
	}

	private static void checkResult(ZStream gzip, int result) {
		// Any code other than Z_OK, including Z_BUF_ERROR and Z_STREAM_END, throws a
		// RuntimeException carrying the stream's msg.
		if (result != JZlib.Z_OK) {
			throw new RuntimeException(gzip.msg);
		}
	}
}
