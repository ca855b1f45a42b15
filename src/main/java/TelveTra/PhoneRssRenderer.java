package TelveTra;

import java.util.Vector;

/**
 * 
 * This is a response handler that renders RSS data as Phone HTML.
 * 
 */
public class PhoneRssRenderer
  implements ResponseHandler
{
  /**
   * Buffer for the list page output. It is written to the response
   * and reset every time flushOutput() is called.
   */
  private StringBuffer output = new StringBuffer();

  /**
   * page buffer
   */

  private StringBuffer pageBuffer = new StringBuffer();

  /**
   * header buffer
   */

  private StringBuffer headerBuffer = new StringBuffer();

  private ParameterMap feedContext =  null;

  private DataInfo currentOperation = null;

   /**
   * Keep a local reference to the current item sequence number.
   */
  private int itemCounter = 1;

  private boolean excludeRssFields = false;

  @Override
  public void renderPageStart(RequestContext context)
    throws ProcessingException
  {
    /*
     * check if skipping rss fields
     */
    if (StringUtils.hasOption("ex_non_rss",context.request))
    {
      excludeRssFields = true;
    }
    if (feedContext == null)
    {
      feedContext = context.getParameters();
    }

    String oname = "";

    if (context.request.operationStack.size() > 0)
    {
      ScriptOperation currentEntry = (ScriptOperation) context.request.operationStack.peek();
      if (currentEntry != null)
      {
        currentOperation = currentEntry.getInfo();
      }
    }
    else
    {
      /*
       * find current Operation
       */
      oname = feedContext.getString("_opname",false);
      if (oname != null)
      {
        currentOperation = (DataInfo)context.request.operations.get(oname);
      }
    }

    if (currentOperation != null)
    {
      if (!StringUtils.isEmpty(currentOperation.displayName))
      {
        oname = currentOperation.displayName;
      }
    }

    output.append(pageHeader(oname));

    output.append("<div data-role=\"page\" id=\"items\">\n  <div data-role=\"header\">\n");
    output.append("    <h1>" + StringUtils.escapeHtml(oname) + "</h1>\n");
    output.append("  </div>\n  <div data-role=\"content\">\n    <ul data-role=\"listview\" data-filter=\"true\">\n");

    flushOutput(context);
  }

  /**
   * Render an RSS item.
   *
   * @param context The current <code>RequestContext</code>
   * @param params The parameter map containing the retrieved column values
   * that should be rendered.
   * @exception ProcessingException Thrown if an error occurs rendering an item.
   */
  @Override
  public void renderItem(RequestContext context,
                         ParameterMap params)
    throws ProcessingException
  {
    // we need to identify this item with a separate page

    String hash = "item"+itemCounter++;
    String iTitle = joinValuesWithSeparator(params.getValues("rss:title",true),
        "Untitled " + hash, true);
    output.append("      <li>\n");
    //add an intro page
    String infourl = joinValues(params.getValues("rsb:infourl",true));
    if (!StringUtils.isEmpty(infourl))
    {
      output.append("        <h3 class=\"ui-li-heading\"><a href=\""+infourl+"\" rel=\"external\">");
      output.append(iTitle + "</a></h3>\n");
    }
    output.append("        <h3 class=\"ui-li-heading\"><a href=\"#"+hash+"\">");
    output.append(iTitle + "</a></h3>\n");

    String description = joinValues(params.getValues("phone:shortdesc",true));
    if (!StringUtils.isEmpty(description))
    {
      output.append("        <p class=\"ui-li-desc\">" + description + "</p>\n");
    }
    output.append("      </li>\n");

    // flush output here
    flushOutput(context);

    //detail page

    pageBuffer.append("<div data-role=\"page\" id=\""+hash+"\">\n");

    /*
     * start a heder here
     */

    pageBuffer.append("  <div data-role=\"header\">\n");
    pageBuffer.append("    <h1>" + iTitle + "</h1>\n");
    pageBuffer.append("  </div>\n  <div data-role=\"content\">\n");


    Vector pnames = params.getNames((String)null,false);

    if (pnames.size() > 0)
    {
    }

    String curColumn = null;

    StringBuffer rssDescriptions = new StringBuffer();

    for (int i = 0; i < pnames.size(); i++)
    {
      curColumn = (String) pnames.elementAt(i);
      ColumnRef cref = StringUtils.parseColumnRef(curColumn);

      if (cref != null)
      {
        if (cref.namespace != null &&
            cref.namespace.equals("rss") &&
            this.excludeRssFields)
        {
          continue;
        }

        StringBuffer localOutput = rssDescriptions;

        /*
         * Here we decide where the field goes
         */

        if (cref.name.equals("rss:title") || cref.name.equals("rss:description"))
        {
          localOutput = pageBuffer;
        }

        localOutput.append("<h4>" + cref.name + "</h4>\n");
        boolean escape = true;
        if (cref.name.equals("rss:description")) escape = false;
        String cvalue = joinValues(params.getValues(curColumn, true), escape);

        if (cvalue.toLowerCase().startsWith("http://") ||
            cvalue.toLowerCase().startsWith("https://"))
        {
          localOutput.append("<a href=\""+cvalue+"\" rel=\"external\">");
          localOutput.append(cvalue + "</a>");
        }
        else
        {
          localOutput.append(cvalue + "\n");
        }
      } // column ref is null, should not show
    } // drawn all columns
    /*
     * append the remaining fields
     */

    pageBuffer.append(rssDescriptions);
    /*
     * out standard page footer
     */
    pageBuffer.append("  </div>\n</div>\n");
  }

  /**
   * Closes the list page, then writes the items' detail pages and the page footer.
   */
  @Override
  public void renderPageEnd(RequestContext context)
    throws ProcessingException
  {
    output.append("    </ul>\n  </div>\n</div>\n");
    output.append(pageBuffer);
    output.append(pageFooter());
    pageBuffer = new StringBuffer();
    flushOutput(context);
  }

  /**
   * render page header
   */

  public static String pageHeader(String title)
  {
    StringBuffer errbuf = new StringBuffer();

    errbuf.append("<!DOCTYPE html>\n<html>\n  <head>\n");
    errbuf.append("    <title>" + StringUtils.escapeHtml(title) + "</title>\n");
    errbuf.append("    <meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf8\" />\n    <link rel=\"stylesheet\" href=\"http://code.jquery.com/mobile/1.0a2/jquery.mobile-1.0a2.min.css\" />\n    <script src=\"http://code.jquery.com/jquery-1.4.4.min.js\"></script>\n" );
    errbuf.append("    <script language=javascript>\n      $(document).bind(\"mobileinit\",function(){$.mobile.ajaxFormsEnabled=false;});\n    </script>\n");
    errbuf.append("    <script src=\"http://code.jquery.com/mobile/1.0a2/jquery.mobile-1.0a2.min.js\"></script>\n  </head>\n<body>\n");

    return errbuf.toString();

  }

  /**
   * render page footer
   */
  public static String pageFooter()
  {
    StringBuffer errbuf = new StringBuffer();

    errbuf.append(
        "</body>\n</html>");

    return errbuf.toString();
  }


  /**
   * rendor form input fields. If options are present we show a
   * select else input fields of type
   */

  public static String formField(String name, String id, String type, String value, String description, Vector opts)
  {

    if (type == null) type = "";
    if (value == null) value = "";
    if (description == null) description = "";

    StringBuffer errbuf = new StringBuffer();
    /*
     * writeout a field contain
     */

    errbuf.append("    <div data-role=\"fieldcontain\">\n");

    errbuf.append("      <label for=\"" + StringUtils.escapeHtml(id) + "\">" + StringUtils.escapeHtml(name) + ":</label>\n");
    if (opts  != null && opts.size() > 0)
    {

      errbuf.append("    <select name=\"" + StringUtils.escapeHtml(name) + "\" id=\"" + StringUtils.escapeHtml(id) + "\">\n");

      for (int i = 0; i < opts.size(); i++)
      {
        errbuf.append("      <option value=\"");
        errbuf.append(StringUtils.escapeHtml((String)opts.get(i)));
        errbuf.append("\"");
        if (value.equals(opts.get(i)))
        {
          errbuf.append(" selected=\"true\"");
        }
        errbuf.append(">");
        errbuf.append(StringUtils.escapeHtml((String)opts.get(i)));
        errbuf.append("</option>\n");
      }

      errbuf.append("    </select>\n");
    }
    else
    {
      /*
       * check parameter name for password
       */
      if (name.toLowerCase().indexOf("password") >= 0)
      {
        type = "password";
      }
      if (type.toLowerCase().equals("multiline") || type.toLowerCase().equals("multi-line"))
      {
        errbuf.append("      <textarea cols=\"40\" rows=\"8\" name=\"" + StringUtils.escapeHtml(name));
        errbuf.append("\" id=\"" + StringUtils.escapeHtml(id) + "\">");
        errbuf.append(StringUtils.escapeHtml(value));
        errbuf.append("</textarea>\n");
      }
      else
      {
        errbuf.append("<input type=\"" + StringUtils.escapeHtml(type));
        errbuf.append("\" name=\"" + StringUtils.escapeHtml(name));
        errbuf.append("\" id=\"" + StringUtils.escapeHtml(id));
        errbuf.append("\" value=\"" + StringUtils.escapeHtml(value) + "\" />\n");
      }
    }

    errbuf.append("<p>" + StringUtils.escapeHtml(description) + "</p>\n");

    errbuf.append("    </div>\n");

    return errbuf.toString();
  }

  /**
   * Write the output buffer to the http listener and reset it
   */

  private void flushOutput(RequestContext context)
    throws ProcessingException
  {
    try
    {
      byte outbuf[] = Base64Codec.getBytes(output.toString());
      if (context.outputStream != null)
      {
        context.outputStream.write(outbuf);
        context.outputStream.flush();
      }
      output = new StringBuffer();
    }
    catch (Exception ex)
    {
      throw new ProcessingException("rsb:iphone_repsonse",
          "Unable to write Phone HTML to the response." +
          "The write failed because of the following error." +
          ExceptionUtil.describe(ex));
    }
  }

  /**
   * joins a vector of values into a string
   */


  private static String joinValues(Vector vdata)
  {
    return joinValuesWithSeparator(vdata, "", true);
  }

  private static String joinValues(Vector vdata, boolean clean)
  {
    return joinValuesWithSeparator(vdata, "", clean);
  }

  /**
   * Joins the values with "<br/>", starting from the given default value;
   * a single value replaces the default.
   */
  private static String joinValuesWithSeparator(Vector vdata, String defaultValue, boolean clean)
  {
    String rstr = defaultValue;
    if (vdata != null)
    {
      if (vdata.size() == 1)
      {
        rstr = (clean ? StringUtils.escapeHtml((String)vdata.elementAt(0)) : (String)vdata.elementAt(0));
      }
      else
      {
        for (int i = 0; i < vdata.size(); i++)
        {
          if (i != 0)
          {
            rstr += "<br/>";
          }
          rstr += (clean ? StringUtils.escapeHtml((String)vdata.elementAt(i)) : (String)vdata.elementAt(i));
        }
      }
    }

    return rstr;
  }

}
