/*
 * Supplies the data for a paid-item shop screen and builds its purchase confirmation text. Three
 * parallel arrays hold the code, charge and name of each of 15 items, read with a one-based index.
 * Two switch methods give benefit and result texts for the first seven items. getPurchaseMessage
 * joins the result text, item name, charge and hotline into one string. Nearly every other
 * override forwards unchanged to the static Platform method of the same name, with a few returning
 * inherited fields or a constant.
 */
import javax.microedition.lcdui.Graphics;

public class ItemShop extends PlatformBase {

    /**
     * getItemCode reads this array at position index-1. Every entry is "020" except the seventh
     * item's "040". All three parallel arrays have 15 entries, so the valid indexes are 1 to 15.
     */
    private static final String[] itemCodes = {
        "020", "020", "020", "020", "020", "020", "040", "020", "020",
        "020", "020", "020", "020", "020", "020"
    };
    /**
     * getItemCountText turns these numbers into text, and getPurchaseMessage prints that text
     * before 元 as the charge. The sixth item has 4 and the rest have 2. The array is public and
     * its entries can be changed, so other code can alter what is shown.
     */
    public static final int[] itemCounts = {2, 2, 2, 2, 2, 4, 2, 2, 2, 2, 2, 2, 2, 2, 2};
    /**
     * Display names, which getPurchaseMessage also splices into the purchase confirmation after
     * 购买.
     */
    private static final String[] itemNames = {
        "三倍经验", "购买星蕴", "飞行技能", "瞬间秒杀", "连升三级",
        "死亡复活", "开启关卡", "宝石", "等级上限", "特殊道具3",
        "特殊道具4", "特殊道具5", "特殊道具6", "特殊道具7", "特殊道具8"
    };

    @Override
    public String getItemName(int index) {
        // Indexes are one-based: index 1 gives the first name, while 0 or anything above 15 throws
        // ArrayIndexOutOfBoundsException.
        return itemNames[index - 1];
    }

    @Override
    public String getItemCode(int index) {
        return itemCodes[index - 1];
    }

    @Override
    public String getItemCountText(int index) {
        // Appending the int to a StringBuffer gives its decimal text, so index 6 gives "4". The
        // empty append changes nothing.
        return new StringBuffer().append(itemCounts[index - 1]).append("").toString();
    }

    @Override
    public String getTitle() {
        // The title comes from entry 5 of the shared text table rather than from a literal here.
        return Utils.getText((byte) 5);
    }

    @Override
    public String getBenefitDescription(int index) {
        String description = "";
        // Only indexes 1 to 7 have descriptions. Any other index, including 8 to 15, which do have
        // names, falls through and returns the empty string.
        switch (index) {
            case 1:
                description = "开启3倍经验，附赠3000银。当前为1倍经验。";
                break;
            case 2:
                description = "获赠20星蕴，再送3000银。";
                break;
            case 3:
                description = "习得驾驭灵兽，不遇敌，无视一切障碍。附赠3000银。";
                break;
            case 4:
                description = "万烈入血刃，诸邪俱破时！瞬间秒杀全部敌人！仅限本次，推荐仅对强力怪使用。附赠1000银。";
                break;
            case 5:
                description = "立刻让全体成员连升三级，附送1000银。";
                break;
            case 6:
                description = "络蕴化元神，苍生共为誓。立即复活全体角色，继续战斗。仅限本次战斗。附赠1000银。";
                break;
            case 7:
                description = "开启后续剧情，携手神秘美女，双宿双飞，纵横天下，持掌上古神兵败尽仙魔两道高手，上天下地唯我独尊！附赠5000银。";
                break;
        }
        return description;
    }

    @Override
    public String getResultMessage(int index) {
        String message = "";
        // Covers the same indexes 1 to 7 as getBenefitDescription. Other indexes give an empty
        // string, which getPurchaseMessage prepends unchanged.
        switch (index) {
            case 1:
                message = "获取三倍经验成功，该功能已储存，重新游戏时无需再次购买。";
                break;
            case 2:
                message = "您获得了20个星蕴和3000银。|请您注意即时存档。";
                break;
            case 3:
                message = "学会了驾驭灵兽，并获赠3000银。该功能已储存，重新游戏时无需再次购买。";
                break;
            case 4:
                message = "秒杀全部敌人。";
                break;
            case 5:
                message = "全体队员连升三级，并获赠1000银。";
                break;
            case 6:
                message = "全体队员满状态原地复活。";
                break;
            case 7:
                message = "开启后续所有剧情，仗剑江湖，傲视群雄。";
                break;
        }
        return message;
    }

    @Override
    public String getPurchaseMessage(int index) {
        // Appends in order: the result text, the thanks, the item name and the charge. For index 2
        // the text runs "...购买购买星蕴成功,费用2元,不含通信费。" and then the hotline. The nested StringBuffers
        // only concatenate.
        StringBuffer buffer = new StringBuffer();
        buffer.append(getResultMessage(index));
        buffer.append("感谢你使用通信账户支付服务,购买");
        buffer.append(getItemName(index));
        buffer.append("成功,费用");
        buffer.append(new StringBuffer().append(getItemCountText(index)).append("元,不含通信费。").toString());
        buffer.append(new StringBuffer().append("客服电话").append(getServiceHotline()).toString());
        return buffer.toString();
    }

    /**
     * This fixed string follows 客服电话 in every purchase message.
     */
    private static String getServiceHotline() {
        return "000-00000000-000";
    }

    @Override
    public String getStatusText() {
        // From here on, most overrides pass straight through to static Platform methods, and their
        // results depend entirely on Platform.
        return Platform.getStatusText();
    }

    @Override
    public String[] getEntries() {
        return Platform.getEntries();
    }

    @Override
    public int getLevel() {
        return Platform.getLevel();
    }

    @Override
    public int getGold() {
        return Platform.getGold();
    }

    @Override
    public int getGems() {
        return Platform.getGems();
    }

    @Override
    public String getPlayerName() {
        return Platform.getPlayerName();
    }

    @Override
    public String getPlayerTitle() {
        return Platform.getPlayerTitle();
    }

    @Override
    public String getRank() {
        return Platform.getRank();
    }

    @Override
    public String getRegion() {
        return Platform.getRegion();
    }

    @Override
    public int getBaseValue(int param) {
        // The argument is ignored, so every param gets the inherited baseValue field.
        return super.baseValue;
    }

    @Override
    public void refreshState() {
        Platform.refreshState();
    }

    @Override
    public String[] splitText(String text, char separator, int maxWidth) {
        return Platform.splitText(text, separator, maxWidth);
    }

    @Override
    public int getScore() {
        return Platform.getScore();
    }

    @Override
    public int getTimer() {
        return Platform.getTimer();
    }

    @Override
    public Graphics getCanvasGraphics() {
        return Platform.getCanvasGraphics();
    }

    @Override
    public Graphics getBufferGraphics() {
        return Platform.getBufferGraphics();
    }

    @Override
    public void flushBuffer() {
        Platform.flushBuffer();
    }

    @Override
    public int getFrameCount() {
        return Platform.getFrameCount();
    }

    @Override
    public boolean isActive() {
        return Platform.isActive();
    }

    @Override
    public boolean isPaused() {
        return Platform.isPaused();
    }

    @Override
    public boolean hasFlag(int flag) {
        return Platform.hasFlag(flag);
    }

    @Override
    public boolean isReady() {
        return Platform.isReady();
    }

    @Override
    public void setVisible(boolean visible) {
        Platform.setVisible(visible);
    }

    @Override
    public int getWidth() {
        return Platform.getWidth();
    }

    @Override
    public int getHeight() {
        return Platform.getHeight();
    }

    @Override
    public int getOffset() {
        return Platform.getOffset();
    }

    @Override
    public void resetCursor() {
        // Unlike the plain forwards around it, this passes the inherited cursor field to Platform.
        Platform.resetCursor(cursor);
    }

    @Override
    public int getMaxValue() {
        return Platform.getMaxValue();
    }

    @Override
    public int getMinValue() {
        return Platform.getMinValue();
    }

    @Override
    public int getCurrentValue() {
        return Platform.getCurrentValue();
    }

    @Override
    public int getTotal() {
        return Platform.getTotal();
    }

    @Override
    public boolean isEnabled() {
        return Platform.isEnabled();
    }

    @Override
    public int getCount() {
        return Platform.getCount();
    }

    @Override
    public int getIndex() {
        return Platform.getIndex();
    }

    @Override
    public int getMode() {
        return Platform.getMode();
    }

    @Override
    public int getSize() {
        return Platform.getSize();
    }

    @Override
    public void applyChanges() {
        Platform.applyChanges();
    }

    @Override
    public void drawText(String text, String color, int x, int y) {
        Platform.drawText(text, color, x, y);
    }

    @Override
    public boolean isLoaded() {
        return Platform.isLoaded();
    }

    @Override
    public int getX() {
        return Platform.getX();
    }

    @Override
    public int getY() {
        return Platform.getY();
    }

    @Override
    public String[] splitLines(String text, char separator) {
        return Platform.splitLines(text, separator);
    }

    @Override
    public String[] getLines() {
        return Platform.getLines();
    }

    @Override
    public int getColor() {
        // Returns a constant 0xffffff, which is white as a Graphics RGB value.
        return 0xffffff;
    }
}
