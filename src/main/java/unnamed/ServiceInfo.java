package unnamed;

/**
 * Texts of the SMS purchases.
 */
public final class ServiceInfo {
    // Purchase names by type of GameController.startDialog.
    public static final String[] names = { "激活正版游戏", "原地复活", "开启双倍经验", "开启四倍贝币",
            "开启自由存储", "开启战斗免疫", "购买极品螭龙", "购买极品雏狐宝宝", "本次捕获必定成功", "购买金钱" };
    // 客服电话
    public static final String serviceNumber = "010-00000000";
}
