package users;

import androidx.fragment.app.Fragment;

/** The admins' create-user screen: no form or server call for it exists in the app yet, so it is empty. */
public class CreateUserFragment extends Fragment {
}
