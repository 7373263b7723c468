package ir.welsatra.panel;

/**
 * منوی بومی ناوبری اپ: گروه‌های منو، نوار پایین و نگاشت مسیر به آیتم.
 * مسیرها نسبت به پوشهٔ نصب پنل‌اند (پیش‌فرض /panel).
 */
public final class Nav {

  private Nav() {}

  /** یک آیتم منو: مسیر (href) + عنوان نمایشی + آیکن. */
  public static final class Item {
    public final String href, label;
    public final int icon;
    Item(String href, String label, int icon) { this.href = href; this.label = label; this.icon = icon; }
  }

  /** یک گروه در منو. */
  public static final class Group {
    public final String label;
    public final Item[] items;
    Group(String label, Item[] items) { this.label = label; this.items = items; }
  }

  /** گروه‌های منو؛ مسیرها نسبت به پوشهٔ نصب پنل‌اند. */
  public static final Group[] GROUPS = new Group[] {
    new Group("اصلی", new Item[] {
      new Item("/", "داشبورد", R.drawable.ic_chart),
      new Item("/bots", "ربات‌ها", R.drawable.ic_bot),
      new Item("/queue", "صف دستورها", R.drawable.ic_queue),
      new Item("/templates", "ربات‌ساز", R.drawable.ic_layers),
    }),
    new Group("کاربران", new Item[] {
      new Item("/users", "دفترچه\u0654 کاربران", R.drawable.ic_users),
      new Item("/search", "جست‌وجوی پیام", R.drawable.ic_search),
    }),
    new Group("مالی", new Item[] {
      new Item("/money", "نمای مالی", R.drawable.ic_wallet),
      new Item("/money/receipts", "فیش‌ها", R.drawable.ic_receipt),
      new Item("/money/wallet", "کیف پول", R.drawable.ic_wallet),
      new Item("/money/payments", "پرداخت‌ها", R.drawable.ic_wallet),
    }),
    new Group("خودکارسازی", new Item[] {
      new Item("/automation/flows", "فلوها", R.drawable.ic_flow),
      new Item("/automation/campaigns", "کمپین‌ها", R.drawable.ic_megaphone),
      new Item("/automation/segments", "سگمنت‌ها", R.drawable.ic_target),
    }),
    new Group("تحلیل", new Item[] {
      new Item("/analytics", "تحلیل و KPI", R.drawable.ic_activity),
    }),
    new Group("سیستم", new Item[] {
      new Item("/system/platforms", "پیام‌رسان‌ها", R.drawable.ic_server),
      new Item("/system/flags", "قابلیت‌ها", R.drawable.ic_layers),
      new Item("/system/monitoring", "پایش و هشدار", R.drawable.ic_activity),
      new Item("/system/storage", "ذخیره‌سازی", R.drawable.ic_cpu),
      new Item("/system/backup", "پشتیبان‌گیری", R.drawable.ic_download),
      new Item("/system/security", "امنیت و JWT", R.drawable.ic_shield),
      new Item("/system/workspaces", "فضاها و نقش‌ها", R.drawable.ic_home),
      new Item("/system/shadow", "سایه و مان\u064aفست", R.drawable.ic_layers),
      new Item("/system/audit", "گزارش رویداد", R.drawable.ic_queue),
    }),
  };

  /** پیشوند مسیر نصبِ پنل (مثلاً "/panel"). هنگام ورود از آدرسِ سرور ساخته می‌شود. */
  private static String mount = "/panel";

  /**
   * Gives a leading slash and no trailing slash, so "panel/" becomes "/panel". Root is stored as
   * "", meaning there is no prefix to strip. Null keeps the previous mount.
   */
  public static void setMount(String p) {
    if (p == null) return;
    p = p.trim();
    if (!p.startsWith("/")) p = "/" + p;
    while (p.endsWith("/") && p.length() > 1) p = p.substring(0, p.length() - 1);
    mount = p.equals("/") ? "" : p;
  }

  public static String mount() { return mount; }

  /** فقط مسیرِ داخلی پنل را نرمالایز می‌کند (بدون مبدأ): "/panel/xxx" → "/xxx". */
  public static String normalize(String p) {
    // Null or empty means root.
    if (p == null || p.isEmpty()) p = "/";
    // A full URL is reduced to its path. If parsing fails, the string is kept and gains a leading
    // slash below.
    if (p.startsWith("http")) { try { p = new java.net.URL(p).getPath(); } catch (Throwable ignored) {} }
    // With mount "/panel", "/panel/bots" gives "/bots", and "/panel" gives "", which becomes "/".
    if (!mount.isEmpty() && p.startsWith(mount)) p = p.substring(mount.length());
    if (p.isEmpty()) p = "/";
    if (!p.startsWith("/")) p = "/" + p;
    return p;
  }

  /** آیتم منوی مسیر فعلی (طولانی‌ترین پیشوند منطبق)؛ در نبودِ تطابق، عنوان پیش‌فرض. */
  public static Item titleFor(String path) {
    String p = normalize(path);
    Item best = null;
    for (Group g : GROUPS)
      for (Item it : g.items) {
        // The root item matches only the exact root. Every other href matches as a prefix.
        boolean hit = it.href.equals("/") ? p.equals("/") : p.startsWith(it.href);
        // The longest href wins, so "/money/receipts" picks the receipts item over "/money".
        if (hit && (best == null || it.href.length() > best.href.length())) best = it;
      }
    // When nothing matches, returns a new default item with the root href.
    return best != null ? best : new Item("/", "کنترل پنل ریموند", R.drawable.ic_bot);
  }

  /** نوار پایین: خانه / ربات‌ها / هوش / کاربران + «بیشتر». */
  public static final Item[] BOTTOM = new Item[] {
    new Item("/", "خانه", R.drawable.ic_home),
    new Item("/bots", "ربات‌ها", R.drawable.ic_bot),
    new Item("/ai", "هوش", R.drawable.ic_cpu),
    new Item("/users", "کاربران", R.drawable.ic_users),
    new Item("/more", "بیشتر", R.drawable.ic_more),
  };

  /** تخت: همهٔ آیتم‌های گروه‌ها یکجا. */
  public static java.util.List<Item> flat() {
    // Order follows GROUPS, then item order within each group. A new list is built on every call.
    java.util.List<Item> out = new java.util.ArrayList<>();
    for (Group g : GROUPS) for (Item it : g.items) out.add(it);
    return out;
  }

  /** آیتم فعال نوار پایین برای یک مسیر (اولین پیشوند منطبق)؛ در غیر این صورت «بیشتر». */
  public static String activeBottom(String p) {
    String path = normalize(p);
    if (path.equals("/")) return "/";
    for (Item b : BOTTOM) {
      // Root would prefix every path, and "/more" is the fallback, so both are skipped. The first
      // match in BOTTOM order wins: "/bots/5" gives "/bots", and "/money" gives "/more".
      if (b.href.equals("/") || b.href.equals("/more")) continue;
      if (path.startsWith(b.href)) return b.href;
    }
    return "/more";
  }
}
